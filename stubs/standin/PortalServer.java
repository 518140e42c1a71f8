// Stand-in for the portal and update server (the app names it app.example:18080): serves the update
// information, the download and the portal page from the data files in stubs/standin/portal/.
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class PortalServer {

    public static final int DEFAULT_PORT = 18080;
    private static final String DATA = "/standin/portal/";

    private final HttpServer mServer;
    private volatile String mVersionName;

    private PortalServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/gcjg_web/updateApp/update.html", exchange -> {
            JsonObject info = JsonParser.parseString(new String(read("update.json"), StandardCharsets.UTF_8))
                    .getAsJsonObject();
            if (mVersionName != null) {
                info.addProperty("versionName", mVersionName);
            }
            // the download lies on this same server, under the name the client used to reach it
            String host = exchange.getRequestHeaders().getFirst("Host");
            if (host == null) {
                host = "127.0.0.1:" + port;
            }
            info.addProperty("downloadUrl", "http://" + host + info.get("downloadUrl").getAsString());
            send(exchange, "application/json; charset=utf-8", info.toString().getBytes(StandardCharsets.UTF_8));
        });
        mServer.createContext("/gcjg_web/updateApp/app-release.apk",
                exchange -> send(exchange, "application/vnd.android.package-archive", read("app-release.apk")));
        mServer.createContext("/gcjg_web/gcjg_page/home/loginForAndroid.jsp",
                exchange -> send(exchange, "text/html; charset=utf-8", read("loginForAndroid.html")));
    }

    /** Starts the server on 127.0.0.1:port. */
    public static PortalServer start(int port) throws IOException {
        PortalServer server = new PortalServer(port);
        server.mServer.start();
        return server;
    }

    /** The versionName the update information offers; null keeps the data file's. */
    public void setVersionName(String versionName) {
        mVersionName = versionName;
    }

    public void stop() {
        mServer.stop(0);
    }

    private static byte[] read(String name) throws IOException {
        try (InputStream in = PortalServer.class.getResourceAsStream(DATA + name)) {
            if (in == null) {
                throw new IOException("missing data file " + DATA + name);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        try {
            if (!"GET".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } finally {
            exchange.close();
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        PortalServer server = start(port);
        if (args.length > 1) {
            server.setVersionName(args[1]);
        }
        System.out.println("PortalServer on 127.0.0.1:" + port);
    }
}
