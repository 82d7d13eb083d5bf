/*
 * Stand-in for the library's web site (books.library.example, www.library.example, books.example;
 * stubs/hosts points those names at this machine). A small HTTP server on port 80 that serves,
 * from books.tsv beside it: "/", out.php?type=latest&date=D (the books newer than D as
 * {"books":[...]}), Books/<b_folder>/images/cover.jpg and view.php?type=c_fbook&b_id=N.
 * Start it alone with: java stubs/LibrarySite.java
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LibrarySite {

    public static void main(String[] args) throws IOException {
        start(Paths.get("stubs"));
    }

    public static HttpServer start(Path dir) throws IOException {
        List<String> lines = Files.readAllLines(dir.resolve("books.tsv"));
        String[] fields = lines.get(0).split("\t");
        List<Map<String, String>> books = new ArrayList<>();
        for (String line : lines.subList(1, lines.size())) {
            Map<String, String> book = new HashMap<>();
            String[] values = line.split("\t");
            for (int i = 0; i < fields.length; i++) book.put(fields[i], values[i]);
            books.add(book);
        }
        byte[] cover = Files.readAllBytes(dir.resolve("cover.jpg"));

        HttpServer server = HttpServer.create(new InetSocketAddress(80), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = new HashMap<>();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? kv[1] : "");
            }
            Map<String, String> viewed = find(books, "b_id", query.get("b_id"));
            if (path.equals("/")) {
                send(exchange, 200, "text/html", "<html><body>library</body></html>");
            } else if (path.equals("/out.php") && "latest".equals(query.get("type"))) {
                StringBuilder json = new StringBuilder();
                for (Map<String, String> book : books) {
                    if (book.get("b_date").compareTo(query.getOrDefault("date", "")) <= 0) continue;
                    json.append(json.length() == 0 ? "{" : ",{");
                    for (int i = 0; i < fields.length; i++) {
                        json.append(i == 0 ? "" : ",").append('"').append(fields[i]).append("\":\"")
                                .append(book.get(fields[i])).append('"');
                    }
                    json.append('}');
                }
                send(exchange, 200, "application/json", "{\"books\":[" + json + "]}");
            } else if (path.startsWith("/Books/") && path.endsWith("/images/cover.jpg")
                    && find(books, "b_folder", path.split("/")[2]) != null) {
                exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
                exchange.sendResponseHeaders(200, cover.length);
                exchange.getResponseBody().write(cover);
                exchange.close();
            } else if (path.equals("/view.php") && viewed != null) {
                send(exchange, 200, "text/html", "<html><body dir=\"rtl\"><h1>" + viewed.get("b_name")
                        + "</h1><p>" + viewed.get("authName") + "</p><p>" + viewed.get("b_date") + "</p><p>"
                        + viewed.get("b_pages") + "</p></body></html>");
            } else {
                send(exchange, 404, "text/plain", "not found");
            }
        });
        server.start();
        return server;
    }

    private static Map<String, String> find(List<Map<String, String>> books, String field, String value) {
        for (Map<String, String> book : books) {
            if (book.get(field).equals(value)) return book;
        }
        return null;
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
