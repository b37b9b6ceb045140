package com.samsung.mlupnp.upnp;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** The head unit's side of UPnP on loopback: SSDP search, HTTP, SOAP control and GENA events. */
public final class ControlPoint {

    public static final String LOCALHOST = "127.0.0.1";

    private ControlPoint() {
    }

    /** Sends an M-SEARCH to the SSDP group on loopback; the LOCATION of the answer for st. */
    public static String search(String st) throws IOException {
        InetAddress localhost = InetAddress.getByName(LOCALHOST);
        byte[] msearch = ("M-SEARCH * HTTP/1.1\r\nHOST: 239.255.255.250:1900\r\n"
                + "MAN: \"ssdp:discover\"\r\nMX: 1\r\nST: " + st + "\r\n\r\n").getBytes();
        try (MulticastSocket sock = new MulticastSocket(new InetSocketAddress(localhost, 0))) {
            sock.setNetworkInterface(NetworkInterface.getByInetAddress(localhost));
            sock.setSoTimeout(1000);
            for (int tries = 0; tries < 5; tries++) {
                sock.send(new DatagramPacket(msearch, msearch.length,
                        new InetSocketAddress("239.255.255.250", 1900)));
                try {
                    while (true) {
                        DatagramPacket res = new DatagramPacket(new byte[2048], 2048);
                        sock.receive(res);
                        String text = new String(res.getData(), 0, res.getLength());
                        if (st.equals(header(text, "ST"))) {
                            return header(text, "LOCATION");
                        }
                    }
                } catch (SocketTimeoutException e) {
                }
            }
        }
        fail("no answer to M-SEARCH");
        return null;
    }

    /** Sends a request to the HTTP server of the device at location; the whole answer. */
    public static String http(String location, String request) throws IOException {
        try (Socket sock = new Socket(LOCALHOST, URI.create(location).getPort())) {
            sock.setSoTimeout(10000);
            sock.getOutputStream().write(request.getBytes(StandardCharsets.UTF_8));
            ByteArrayOutputStream res = new ByteArrayOutputStream();
            InputStream in = sock.getInputStream();
            byte[] buf = new byte[4096];
            for (int len; (len = in.read(buf)) > 0;) {
                res.write(buf, 0, len);
            }
            return res.toString("UTF-8");
        }
    }

    public static String soap(String location, String controlPath, String serviceType,
            String action, String arguments) throws IOException {
        String body = "<?xml version=\"1.0\"?><s:Envelope"
                + " xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:"
                + action + " xmlns:u=\"" + serviceType + "\">" + arguments + "</u:" + action
                + "></s:Body></s:Envelope>";
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        return http(location, "POST " + controlPath + " HTTP/1.1\r\nCONTENT-TYPE: text/xml; "
                + "charset=\"utf-8\"\r\nSOAPACTION: \"" + serviceType + "#" + action + "\"\r\n"
                + "CONTENT-LENGTH: " + bytes.length + "\r\n\r\n" + body);
    }

    /** Subscribes the callback server to the events at eventPath; the device's 200 answer. */
    public static String subscribe(String location, String eventPath, ServerSocket callback,
            int timeout) throws IOException {
        String res = http(location, "SUBSCRIBE " + eventPath + " HTTP/1.1\r\nCALLBACK: <http://"
                + LOCALHOST + ":" + callback.getLocalPort() + "/event>\r\nNT: upnp:event\r\n"
                + "TIMEOUT: Second-" + timeout + "\r\n\r\n");
        assertTrue(res, res.startsWith("HTTP/1.1 200"));
        return res;
    }

    public static ServerSocket callbackServer() throws IOException {
        return new ServerSocket(0, 10, InetAddress.getByName(LOCALHOST));
    }

    /** Accepts one NOTIFY and answers 200; its headers and body. The main looper runs meanwhile. */
    public static String receive(ServerSocket callback) throws IOException {
        callback.setSoTimeout(100);
        for (int tries = 0;; tries++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try (Socket sock = callback.accept()) {
                sock.setSoTimeout(5000);
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(sock.getInputStream(), StandardCharsets.UTF_8));
                StringBuilder req = new StringBuilder();
                for (String line; (line = in.readLine()) != null && line.length() > 0;) {
                    req.append(line).append("\r\n");
                }
                char[] body = new char[Integer.parseInt(header(req.toString(), "CONTENT-LENGTH"))];
                for (int n = 0; n < body.length;) {
                    n += in.read(body, n, body.length - n);
                }
                sock.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\n\r\n"
                        .getBytes(StandardCharsets.UTF_8));
                return req.append("\r\n").append(body).toString();
            } catch (SocketTimeoutException e) {
                if (tries == 150) {
                    throw e;
                }
            }
        }
    }

    public static String header(String message, String name) {
        for (String line : message.split("\r\n")) {
            if (line.regionMatches(true, 0, name + ":", 0, name.length() + 1)) {
                return line.substring(name.length() + 1).trim();
            }
        }
        return null;
    }
}
