/*
 * Stand-in for the portal servers that can't be had here (api.portal.example, static.portal.example).
 * /user/temp-data?page=N answers {"data":[...]} with page N of articles.jsonl, PAGE_SIZE articles a page
 * (past the last page "data" is empty); any other path serves the file of that path below this folder
 * (the pictures in pic/). It routes by path alone: the app reaches it through the JVM's http.proxyHost
 * and http.proxyPort. Run from the project root: java stubs/portal/PortalStub.java PORT
 */
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

public class PortalStub {

    static final int PAGE_SIZE = 5;
    static final Path DIR = Paths.get("stubs", "portal");

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/user/temp-data", PortalStub::page);
        server.createContext("/", PortalStub::file);
        server.start();
        return server;
    }

    static void page(HttpExchange exchange) throws IOException {
        int page = Integer.parseInt(exchange.getRequestURI().getQuery().replaceAll(".*page=(-?\\d+).*", "$1"));
        List<String> articles = Files.readAllLines(DIR.resolve("articles.jsonl"), StandardCharsets.UTF_8);
        int from = Math.min(Math.max(0, (page - 1) * PAGE_SIZE), articles.size());
        int to = Math.min(from + PAGE_SIZE, articles.size());
        String body = "{\"data\":[" + String.join(",", articles.subList(from, to)) + "]}";
        send(exchange, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    static void file(HttpExchange exchange) throws IOException {
        Path file = DIR.resolve(exchange.getRequestURI().getPath().substring(1));
        if (Files.isRegularFile(file)) {
            send(exchange, 200, "image/png", Files.readAllBytes(file));
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = start(Integer.parseInt(args[0])).getAddress().getPort();
        System.out.println("portal stub on 127.0.0.1:" + port);
    }
}
