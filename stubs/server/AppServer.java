package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * A stand-in for the app's server, which cannot be had: answers the exit screen's ad and
 * more-apps requests from data.txt and serves the PNG images beside it, on 127.0.0.1 only.
 */
public class AppServer {

    /** Directory of data.txt and the images, relative to the working directory. */
    static final File DIR = new File("stubs/server");

    /**
     * Reads data.txt and starts the server on the given port (0 picks a free one). The port is
     * getAddress().getPort() of the returned server; stop(0) stops it.
     */
    public static HttpServer start(int port) throws IOException {
        final List<String[]> records = new ArrayList<String[]>();
        for (String line : Files.readAllLines(new File(DIR, "data.txt").toPath(), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#"))
                records.add(line.trim().split("\\s*\\|\\s*"));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                // The last path segment is the appId or the image file name.
                String last = path.substring(path.lastIndexOf('/') + 1);
                if (path.startsWith("/ads/")) {
                    send(exchange, 200, "application/json", ads(records, last));
                } else if (path.startsWith("/app_link/exit1_live_ok/")) {
                    send(exchange, 200, "application/json", apps(records, last,
                            "http://127.0.0.1:" + exchange.getLocalAddress().getPort() + "/images/icon/"));
                } else if (path.startsWith("/images/") && last.endsWith(".png") && new File(DIR, last).isFile()) {
                    send(exchange, 200, "image/png", Files.readAllBytes(new File(DIR, last).toPath()));
                } else {
                    send(exchange, 404, "text/plain", "Not found");
                }
            }
        });
        server.start();
        return server;
    }

    /** {"status": ..., "data": [{"ads_link", "banner", "ads_name"}...]} for the appId. */
    static String ads(List<String[]> records, String appId) {
        String status = "false";
        List<String> data = new ArrayList<String>();
        for (String[] r : records) {
            if (r[0].equals("status") && r[1].equals(appId))
                status = r[2];
            if (r[0].equals("ad") && r[1].equals(appId))
                data.add("{\"ads_link\": " + q(r[2]) + ", \"banner\": " + q(r[3]) + ", \"ads_name\": " + q(r[4]) + "}");
        }
        return "{\"status\": " + q(status) + ", \"data\": [" + String.join(", ", data) + "]}";
    }

    /** {"data": [{"application_name", "application_link", "icon_link"}...]}, icons as full URLs. */
    static String apps(List<String[]> records, String appId, String iconUrl) {
        List<String> data = new ArrayList<String>();
        for (String[] r : records) {
            if (r[0].equals("app") && r[1].equals(appId))
                data.add("{\"application_name\": " + q(r[2]) + ", \"application_link\": " + q(r[3])
                        + ", \"icon_link\": " + q(iconUrl + r[4]) + "}");
        }
        return "{\"data\": [" + String.join(", ", data) + "]}";
    }

    static String q(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Runs the server standalone from the project directory: AppServer [port], default 8080. */
    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in app server on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }
}
