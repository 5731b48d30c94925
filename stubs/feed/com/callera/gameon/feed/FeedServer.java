/*
 * A stand-in for the games feed that GamesFetcher talks to, built on the JDK's own HTTP server.
 * It serves the catalogue file stubs/feed/catalogue.tsv (one game a line, in feed order, newest
 * first) and computes every answer from it; nothing is canned.
 *
 *   GET /games?offset=O&limit=L&sort=top|new&category=C   (all optional; no limit = all)
 *       -> {"total": N, "games": [{"id", "name", "desc", "thumb", "bg", "url", "orien", "cats"}]}
 *       total counts the games matching the category before offset/limit; sort=top orders by rank.
 *   GET /img/thumb.png, GET /img/bg.png   -> the placeholder images next to the catalogue.
 *   Anything else -> 404.
 *
 * Run: java stubs/feed/com/callera/gameon/feed/FeedServer.java PORT [CATALOGUE]  (from the project
 * root), or in-process: FeedServer.start(0) ... url() ... stop().
 */
package com.callera.gameon.feed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FeedServer {

    public static final String DEFAULT_CATALOGUE = "stubs/feed/catalogue.tsv";

    private record Entry(String id, String name, String desc, String orien, int rank, List<String> cats, String code) {
    }

    private final List<Entry> catalogue;
    private final Path dir;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private FeedServer(int port, Path cataloguePath) throws IOException {
        catalogue = load(cataloguePath);
        dir = cataloguePath.toAbsolutePath().getParent();
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    public static FeedServer start(int port) throws IOException {
        return start(port, Paths.get(DEFAULT_CATALOGUE));
    }

    public static FeedServer start(int port, Path cataloguePath) throws IOException {
        return new FeedServer(port, cataloguePath);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://localhost:" + getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        FeedServer feed = start(port, Paths.get(args.length > 1 ? args[1] : DEFAULT_CATALOGUE));
        System.out.println("Games feed serving " + feed.catalogue.size() + " games at " + feed.url());
    }

    // one game a line: id, name, description, orientation, rank, categories (comma-separated), code
    private static List<Entry> load(Path path) throws IOException {
        List<Entry> games = new ArrayList<>();
        for (String line : Files.readAllLines(path, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\t");
            games.add(new Entry(f[0], f[1], f[2], f[3], Integer.parseInt(f[4].trim()), List.of(f[5].split(",")), f[6]));
        }
        return games;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/games")) {
                games(ex);
            } else if (path.equals("/img/thumb.png") || path.equals("/img/bg.png")) {
                send(ex, 200, "image/png", Files.readAllBytes(dir.resolve(path.substring("/img/".length()))));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    private void games(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        int offset = Integer.parseInt(q.getOrDefault("offset", "0"));
        int limit = q.containsKey("limit") ? Integer.parseInt(q.get("limit")) : Integer.MAX_VALUE;
        String cat = q.get("category");
        List<Entry> matching = new ArrayList<>();
        for (Entry e : catalogue) {
            if (cat == null || e.cats().contains(cat)) {
                matching.add(e);
            }
        }
        if ("top".equals(q.get("sort"))) {
            matching.sort(Comparator.comparingInt(Entry::rank));
        }
        String base = url();
        StringBuilder out = new StringBuilder("{\"total\": " + matching.size() + ", \"games\": [");
        int end = (int) Math.min(matching.size(), (long) offset + limit);
        for (int i = offset; i < end; i++) {
            Entry e = matching.get(i);
            out.append(i > offset ? ", " : "").append("{\"id\": ").append(str(e.id()))
                    .append(", \"name\": ").append(str(e.name())).append(", \"desc\": ").append(str(e.desc()))
                    .append(", \"thumb\": ").append(str(base + "/img/thumb.png"))
                    .append(", \"bg\": ").append(str(base + "/img/bg.png"))
                    .append(", \"url\": ").append(str("https://play.example.com/" + e.id() + "/A-" + e.code()))
                    .append(", \"orien\": ").append(str(e.orien())).append(", \"cats\": [");
            for (int c = 0; c < e.cats().size(); c++) {
                out.append(c > 0 ? ", " : "").append(str(e.cats().get(c)));
            }
            out.append("]}");
        }
        out.append("]}");
        send(ex, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    // a JSON string literal
    private static String str(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') {
                b.append('\\').append(ch);
            } else if (ch < 0x20) {
                b.append(String.format("\\u%04x", (int) ch));
            } else {
                b.append(ch);
            }
        }
        return b.append('"').toString();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
