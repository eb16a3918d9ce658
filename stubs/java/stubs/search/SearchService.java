/*
 * Stand-in for the web search service that SearchActivity reads (not reachable from these machines): a
 * small HTTP server on 127.0.0.1 searching a set of pages kept in a JSON file and answering with result
 * HTML in the shape the app parses.
 */
package stubs.search;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Pages file: a JSON array of {"title":..,"address":..,"description":..}.
 *
 * GET /search?q=WORDS&first=N: a page matches when any word of q (letters and digits, case-insensitive)
 * is a word of its title or description; matches are ranked by the number of distinct query words they
 * hold, then by file order. Ten results from position N (1 = the first) are answered as
 * {@code <ol id="b_results">} of {@code <li class="b_algo"><h2><a href=ADDRESS>TITLE</a></h2>
 * <div class="b_caption"><div class="b_attribution"><cite>ADDRESS</cite></div><p>DESCRIPTION</p></div></li>},
 * with the matched words in title and description inside {@code <strong>}.
 */
public class SearchService {

    private static final Pattern WORD = Pattern.compile("[\\p{L}\\p{N}]+");
    private static final int PAGE_SIZE = 10;

    private final List<JsonObject> pages = new ArrayList<>();
    private HttpServer server;

    /** Loads the pages file and serves on 127.0.0.1:port (0 picks a free port). */
    public static SearchService start(File pagesFile, int port) throws IOException {
        SearchService service = new SearchService();
        String text = new String(Files.readAllBytes(pagesFile.toPath()), StandardCharsets.UTF_8);
        for (JsonElement page : JsonParser.parseString(text).getAsJsonArray()) {
            service.pages.add(page.getAsJsonObject());
        }
        service.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        service.server.createContext("/", service::handle);
        service.server.start();
        return service;
    }

    /** The address for the app's search.url setting; the app appends "&q=...&first=N". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/search?FORM=PERE";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (!exchange.getRequestURI().getPath().equals("/search")) {
                send(exchange, 404, "<!DOCTYPE html><html><body><p>Not found</p></body></html>");
                return;
            }
            if (!exchange.getRequestMethod().equals("GET")) {
                send(exchange, 405, "<!DOCTYPE html><html><body><p>Method not allowed</p></body></html>");
                return;
            }
            Map<String, String> params = parameters(exchange.getRequestURI().getRawQuery());
            String query = params.getOrDefault("q", "");
            int first = 1;
            try {
                first = Math.max(1, Integer.parseInt(params.getOrDefault("first", "1").trim()));
            } catch (NumberFormatException e) {
                // a missing or odd offset means the first page
            }
            send(exchange, 200, resultPage(query, first));
        } finally {
            exchange.close();
        }
    }

    private String resultPage(String query, int first) {
        Set<String> words = words(query);
        List<JsonObject> matches = new ArrayList<>();
        List<Integer> counts = new ArrayList<>();
        for (JsonObject page : pages) {
            Set<String> pageWords = words(page.get("title").getAsString() + " "
                    + page.get("description").getAsString());
            int count = 0;
            for (String word : words) {
                if (pageWords.contains(word)) {
                    count++;
                }
            }
            if (count > 0) {
                // insert after every match with at least as many words, keeping file order for ties
                int at = 0;
                while (at < counts.size() && counts.get(at) >= count) {
                    at++;
                }
                matches.add(at, page);
                counts.add(at, count);
            }
        }
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(escape(query)).append(" - Search</title></head><body><ol id=\"b_results\">\n");
        for (int i = first - 1; i < matches.size() && i < first - 1 + PAGE_SIZE; i++) {
            JsonObject page = matches.get(i);
            String address = escape(page.get("address").getAsString());
            html.append("<li class=\"b_algo\"><h2><a href=\"").append(address).append("\">")
                    .append(mark(page.get("title").getAsString(), words)).append("</a></h2>")
                    .append("<div class=\"b_caption\"><div class=\"b_attribution\"><cite>").append(address)
                    .append("</cite></div><p>").append(mark(page.get("description").getAsString(), words))
                    .append("</p></div></li>\n");
        }
        return html.append("</ol></body></html>\n").toString();
    }

    /** The distinct lower-case words of a text. */
    private static Set<String> words(String text) {
        Set<String> words = new LinkedHashSet<>();
        Matcher matcher = WORD.matcher(text);
        while (matcher.find()) {
            words.add(matcher.group().toLowerCase(Locale.ROOT));
        }
        return words;
    }

    /** HTML-escapes text and wraps its words that are in the query inside strong. */
    private static String mark(String text, Set<String> words) {
        StringBuilder out = new StringBuilder();
        Matcher matcher = WORD.matcher(text);
        int end = 0;
        while (matcher.find()) {
            out.append(escape(text.substring(end, matcher.start())));
            String word = matcher.group();
            if (words.contains(word.toLowerCase(Locale.ROOT))) {
                out.append("<strong>").append(escape(word)).append("</strong>");
            } else {
                out.append(escape(word));
            }
            end = matcher.end();
        }
        return out.append(escape(text.substring(end))).toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

    /** Query parameters, decoded ('+' and %XX); a value that does not decode is kept as sent. */
    private static Map<String, String> parameters(String rawQuery) {
        Map<String, String> params = new HashMap<>();
        if (rawQuery == null) {
            return params;
        }
        for (String pair : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            String name = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            try {
                value = URLDecoder.decode(value, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                // kept as sent
            }
            params.putIfAbsent(name, value);
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, String html) throws IOException {
        byte[] bytes = html.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
