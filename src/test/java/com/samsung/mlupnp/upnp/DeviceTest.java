package com.samsung.mlupnp.upnp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A device of a small description and SCPD, started on loopback, as a control point sees it:
 * SSDP search, description, SOAP control and GENA events.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    private static final String LOCALHOST = "127.0.0.1";
    private static final String DEVICE_TYPE = "urn:schemas-upnp-org:device:AdderTestDevice:1";
    private static final String SERVICE_TYPE = "urn:schemas-upnp-org:service:Adder:1";

    private Device device;
    private String localAddress;

    @Before
    public void startDevice() throws Exception {
        device = new Device();
        device.loadDescription(getClass().getResourceAsStream("description.xml"));
        Service adder = device.getService(SERVICE_TYPE);
        adder.loadSCPD(getClass().getResourceAsStream("adder.xml"));
        adder.setActionListener(action -> {
            localAddress = action.getActionRequest().getLocalAddress();
            int sum = action.getArgument("A").getIntegerValue()
                    + action.getArgument("B").getIntegerValue();
            if (sum < 0) {
                action.setStatus(702, "Negative sum");
                return false;
            }
            action.setArgumentValue("Sum", Integer.toString(sum));
            return true;
        });
        assertTrue(device.start(LOCALHOST));
    }

    @After
    public void stopDevice() {
        device.stop();
    }

    @Test
    public void servesSearchDescriptionControlAndEvents() throws Exception {
        String location = search(DEVICE_TYPE);
        assertEquals(device.getLocation(), location);
        String description = http("GET " + URI.create(location).getPath() + " HTTP/1.1\r\n\r\n");
        assertTrue(description, description.startsWith("HTTP/1.1 200"));
        assertTrue(description, description.contains("<friendlyName>Adder</friendlyName>"));

        String sum = soap("Add", "<A>2</A><B>3</B>");
        assertTrue(sum, sum.startsWith("HTTP/1.1 200") && sum.contains("<Sum>5</Sum>"));
        assertEquals(LOCALHOST, localAddress);
        String fault = soap("Add", "<A>2</A><B>-5</B>");
        assertTrue(fault, fault.startsWith("HTTP/1.1 500") && fault.contains("<errorCode>702</errorCode>")
                && fault.contains("<errorDescription>Negative sum</errorDescription>"));

        try (ServerSocket callback = callbackServer()) {
            String sid = header(subscribe(callback, 60), "SID");
            String initial = receive(callback);
            assertEquals(sid, header(initial, "SID"));
            assertEquals("0", header(initial, "SEQ"));
            assertTrue(initial, initial.contains("<Total>0</Total>"));

            device.getStateVariable("Total").setValue("42");
            String event = receive(callback);
            assertEquals("1", header(event, "SEQ"));
            assertTrue(event, event.contains("<Total>42</Total>"));
        }
    }

    @Test
    public void unknownActionIsAFault() throws Exception {
        String fault = soap("Subtract", "<A>2</A><B>3</B>");
        assertTrue(fault, fault.startsWith("HTTP/1.1 500") && fault.contains("<errorCode>401</errorCode>"));
    }

    @Test
    public void expiredSubscriptionGetsNoEventAndNoRenewal() throws Exception {
        try (ServerSocket expiring = callbackServer(); ServerSocket live = callbackServer()) {
            String sid = header(subscribe(expiring, 1), "SID");
            receive(expiring);
            subscribe(live, 60);
            receive(live);
            Thread.sleep(1500);

            device.getStateVariable("Total").setValue("7");
            assertTrue(receive(live).contains("<Total>7</Total>"));
            // Events leave one at a time in order, so one for the expired subscriber would be here.
            expiring.setSoTimeout(300);
            try {
                expiring.accept().close();
                fail("event sent to an expired subscriber");
            } catch (SocketTimeoutException expected) {
            }
            String renewal = http("SUBSCRIBE /adder/event HTTP/1.1\r\nSID: " + sid
                    + "\r\nTIMEOUT: Second-60\r\n\r\n");
            assertTrue(renewal, renewal.startsWith("HTTP/1.1 412"));
        }
    }

    /** Sends an M-SEARCH to the SSDP group on loopback; the LOCATION of the answer for st. */
    private static String search(String st) throws IOException {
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
                        if (st.equals(header(text, "ST")))
                            return header(text, "LOCATION");
                    }
                } catch (SocketTimeoutException e) {
                }
            }
        }
        fail("no answer to M-SEARCH");
        return null;
    }

    private String soap(String action, String arguments) throws IOException {
        String body = "<?xml version=\"1.0\"?><s:Envelope"
                + " xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:"
                + action + " xmlns:u=\"" + SERVICE_TYPE + "\">" + arguments + "</u:" + action
                + "></s:Body></s:Envelope>";
        return http("POST /adder/control HTTP/1.1\r\nCONTENT-TYPE: text/xml; charset=\"utf-8\"\r\n"
                + "SOAPACTION: \"" + SERVICE_TYPE + "#" + action + "\"\r\nCONTENT-LENGTH: "
                + body.length() + "\r\n\r\n" + body);
    }

    private String subscribe(ServerSocket callback, int timeout) throws IOException {
        String res = http("SUBSCRIBE /adder/event HTTP/1.1\r\nCALLBACK: <http://" + LOCALHOST + ":"
                + callback.getLocalPort() + "/event>\r\nNT: upnp:event\r\nTIMEOUT: Second-"
                + timeout + "\r\n\r\n");
        assertTrue(res, res.startsWith("HTTP/1.1 200"));
        return res;
    }

    /** Sends a request to the device's HTTP server; the whole answer (the server closes). */
    private String http(String request) throws IOException {
        try (Socket sock = new Socket(LOCALHOST, URI.create(device.getLocation()).getPort())) {
            sock.setSoTimeout(5000);
            sock.getOutputStream().write(request.getBytes(StandardCharsets.UTF_8));
            ByteArrayOutputStream res = new ByteArrayOutputStream();
            InputStream in = sock.getInputStream();
            byte[] buf = new byte[4096];
            for (int len; (len = in.read(buf)) > 0;)
                res.write(buf, 0, len);
            return res.toString("UTF-8");
        }
    }

    private static ServerSocket callbackServer() throws IOException {
        ServerSocket server = new ServerSocket(0, 10, InetAddress.getByName(LOCALHOST));
        server.setSoTimeout(5000);
        return server;
    }

    /** Accepts one NOTIFY and answers 200; its headers and body. */
    private static String receive(ServerSocket callback) throws IOException {
        try (Socket sock = callback.accept()) {
            sock.setSoTimeout(5000);
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(sock.getInputStream(), StandardCharsets.UTF_8));
            StringBuilder req = new StringBuilder();
            for (String line; (line = in.readLine()) != null && line.length() > 0;)
                req.append(line).append("\r\n");
            char[] body = new char[Integer.parseInt(header(req.toString(), "CONTENT-LENGTH"))];
            for (int n = 0; n < body.length;)
                n += in.read(body, n, body.length - n);
            OutputStream out = sock.getOutputStream();
            out.write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.UTF_8));
            return req.append("\r\n").append(body).toString();
        }
    }

    private static String header(String message, String name) {
        for (String line : message.split("\r\n")) {
            if (line.regionMatches(true, 0, name + ":", 0, name.length() + 1))
                return line.substring(name.length() + 1).trim();
        }
        return null;
    }
}
