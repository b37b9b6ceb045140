/*
 * Stand-in for the app store's update-check server that update.StubUtil asks
 * (/stub/stubUpdateCheck.as): it serves one package at the version it is given and answers, as
 * the store does, 2 when that version is newer than the caller's, 1 when it is not, and 0 for
 * another package. It listens on the address that the store's host name resolves to: test runs
 * map it to 127.0.0.2, beside the certificate stand-in on 127.0.0.1.
 */
package updateserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class UpdateCheckServer {

    private final HttpServer mServer;

    public UpdateCheckServer(int port, String packageName, int versionCode, String versionName)
            throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("vas.samsungapps.com"), port), 0);
        mServer.createContext("/stub/stubUpdateCheck.as", exchange -> {
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1),
                            StandardCharsets.UTF_8));
                }
            }
            String resultCode;
            if (!packageName.equals(query.get("appId"))) {
                resultCode = "0";
            } else {
                int callerVersion;
                try {
                    callerVersion = Integer.parseInt(query.get("versionCode"));
                } catch (NumberFormatException e) {
                    callerVersion = 0;
                }
                resultCode = versionCode > callerVersion ? "2" : "1";
            }
            byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><result><appInfo>"
                    + "<appId>" + query.get("appId") + "</appId>"
                    + "<resultCode>" + resultCode + "</resultCode>"
                    + "<resultMsg>" + ("2".equals(resultCode) ? "update available" : "no update")
                    + "</resultMsg><versionCode>" + versionCode + "</versionCode>"
                    + "<versionName>" + versionName + "</versionName></appInfo></result>")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }
}
