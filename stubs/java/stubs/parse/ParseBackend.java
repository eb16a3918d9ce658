/*
 * Stand-in for the hosted Parse backend (a service these machines cannot reach): a small HTTP server on
 * 127.0.0.1 answering the REST calls that the Parse Android SDK 1.13.1 makes for this app (class queries,
 * object create and update, mainly for _Installation) and serving the files that File fields point to.
 */
package stubs.parse;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Objects are held by class name, loaded at start from dataDir/data.json, an object of class names each
 * holding an array of objects: {"AppInfo":[{"key":"theme","value":"Standard"}], "Menu":[...]}.
 * Objects without objectId, createdAt or updatedAt get them at load.
 *
 * In answers, a File field {"__type":"File","name":"n.png"} gets "url" = url() + "files/n.png", and
 * every "{server}" inside a string value becomes url(). GET files/NAME serves dataDir/files/NAME.
 *
 * Requests: POST classes/C with {"_method":"GET"} (optional "where" as a JSON string or object, equality
 * only; "order" as comma-separated keys, "-" for descending; "limit") answers {"results":[...]};
 * POST classes/C creates (201 {"objectId","createdAt"}; an _Installation whose installationId is
 * already stored updates that object instead); PUT classes/C/ID updates (200 {"updatedAt"}) with the
 * plain field values that the app sends. Errors are {"code":N,"error":"..."}.
 */
public class ParseBackend {

    public static final String PLACEHOLDER = "{server}";

    private static final DateTimeFormatter DATE =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private final File dataDir;
    private final Map<String, List<JsonObject>> classes = new LinkedHashMap<>();
    private final Map<String, JsonObject> failures = new HashMap<>();
    private final Random random = new Random();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private HttpServer server;

    private ParseBackend(File dataDir) {
        this.dataDir = dataDir;
    }

    /** Loads dataDir/data.json (if present) and serves on 127.0.0.1:port (0 picks a free port). */
    public static ParseBackend start(File dataDir, int port) throws IOException {
        ParseBackend backend = new ParseBackend(dataDir);
        File data = new File(dataDir, "data.json");
        if (data.isFile()) {
            JsonObject root = JsonParser.parseString(
                    new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
                for (JsonElement object : entry.getValue().getAsJsonArray()) {
                    backend.put(entry.getKey(), object.getAsJsonObject());
                }
            }
        }
        backend.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        backend.server.createContext("/", backend::handle);
        backend.server.start();
        return backend;
    }

    /** The server address for Parse.Configuration.Builder#server, e.g. "http://127.0.0.1:1337/". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The objects of a class as the server answers them (File urls filled, "{server}" replaced). */
    public synchronized List<JsonObject> objects(String className) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject object : classes.getOrDefault(className, new ArrayList<>())) {
            result.add(present(object).getAsJsonObject());
        }
        return result;
    }

    /**
     * Adds a copy of the object to the class, or replaces the stored object with the same objectId.
     * Missing objectId, createdAt and updatedAt are filled in. Returns the objectId.
     */
    public synchronized String put(String className, JsonObject object) {
        JsonObject copy = object.deepCopy();
        List<JsonObject> list = classes.computeIfAbsent(className, k -> new ArrayList<>());
        if (!copy.has("objectId")) {
            copy.addProperty("objectId", newId(list));
        }
        String now = now();
        if (!copy.has("createdAt")) {
            copy.addProperty("createdAt", now);
        }
        if (!copy.has("updatedAt")) {
            copy.addProperty("updatedAt", copy.get("createdAt").getAsString());
        }
        JsonObject old = find(className, copy.get("objectId").getAsString());
        if (old != null) {
            list.set(list.indexOf(old), copy);
        } else {
            list.add(copy);
        }
        return copy.get("objectId").getAsString();
    }

    /** Removes one object; returns whether it was there. */
    public synchronized boolean remove(String className, String objectId) {
        JsonObject old = find(className, objectId);
        return old != null && classes.get(className).remove(old);
    }

    /** Removes every object of the class. */
    public synchronized void clear(String className) {
        classes.remove(className);
    }

    /** From now on every request on the class answers 400 {"code":code,"error":error}. */
    public synchronized void failClass(String className, int code, String error) {
        failures.put(className, error(code, error));
    }

    public synchronized void stopFailing(String className) {
        failures.remove(className);
    }

    /**
     * No X-Parse-Application-Id or other key header is read, so every request is served, whereas
     * Parse Server refuses a request that lacks the application id.
     */
    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String[] parts = exchange.getRequestURI().getPath().substring(1).split("/");
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (method.equals("GET") && parts.length == 2 && parts[0].equals("files")) {
                serveFile(exchange, parts[1]);
                return;
            }
            if (parts[0].equals("classes") && (parts.length == 2 || parts.length == 3)) {
                JsonObject request;
                try {
                    String text = new String(body, StandardCharsets.UTF_8).trim();
                    request = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
                } catch (RuntimeException e) {
                    send(exchange, 400, error(107, "invalid JSON"));
                    return;
                }
                try {
                    synchronized (this) {
                        classAction(exchange, method, parts, request);
                    }
                } catch (RuntimeException e) {
                    send(exchange, 400, error(107, "bad request: " + e.getMessage()));
                }
                return;
            }
            send(exchange, 404, error(119, "unsupported request: " + method + " " + exchange.getRequestURI()));
        } finally {
            exchange.close();
        }
    }

    private void classAction(HttpExchange exchange, String method, String[] parts, JsonObject request)
            throws IOException {
        String className = parts[1];
        if (failures.containsKey(className)) {
            send(exchange, 400, failures.get(className));
            return;
        }
        String override = request.has("_method") ? request.remove("_method").getAsString() : method;
        if (parts.length == 2 && method.equals("POST") && override.equals("GET")) {
            query(exchange, className, request);
        } else if (parts.length == 2 && override.equals("POST")) {
            create(exchange, className, request);
        } else if (parts.length == 3 && override.equals("PUT")) {
            JsonObject object = find(className, parts[2]);
            if (object == null) {
                send(exchange, 404, error(101, "Object not found."));
                return;
            }
            update(object, request);
            JsonObject answer = new JsonObject();
            answer.add("updatedAt", object.get("updatedAt"));
            send(exchange, 200, answer);
        } else {
            // A DELETE on classes/C/ID lands here as 404 with code 119, while Parse Server deletes
            // the object; objects leave this backend only through remove or clear.
            send(exchange, 404, error(119, "unsupported request: " + override + " " + exchange.getRequestURI()));
        }
    }

    private void query(HttpExchange exchange, String className, JsonObject request) throws IOException {
        JsonObject where = new JsonObject();
        if (request.has("where")) {
            JsonElement value = request.get("where");
            try {
                where = value.isJsonPrimitive()
                        ? JsonParser.parseString(value.getAsString()).getAsJsonObject() : value.getAsJsonObject();
            } catch (RuntimeException e) {
                send(exchange, 400, error(107, "invalid where"));
                return;
            }
        }
        for (Map.Entry<String, JsonElement> constraint : where.entrySet()) {
            JsonElement value = constraint.getValue();
            if (value.isJsonObject()) {
                for (String key : value.getAsJsonObject().keySet()) {
                    if (key.startsWith("$")) {
                        // Only equality constraints are evaluated. Any $ operator, such as $in,
                        // $gt or $exists, is refused with code 102 here, while Parse Server
                        // evaluates them.
                        send(exchange, 400, error(102, "unsupported query operator " + key));
                        return;
                    }
                }
            }
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject object : classes.getOrDefault(className, new ArrayList<>())) {
            boolean matches = true;
            for (Map.Entry<String, JsonElement> constraint : where.entrySet()) {
                matches &= constraint.getValue().equals(object.get(constraint.getKey()));
            }
            if (matches) {
                rows.add(object);
            }
        }
        if (request.has("order")) {
            Comparator<JsonObject> order = (a, b) -> 0;
            for (String key : request.get("order").getAsString().split(",")) {
                String field = key.trim().startsWith("-") ? key.trim().substring(1) : key.trim();
                Comparator<JsonObject> byField = (a, b) -> compare(a.get(field), b.get(field));
                order = order.thenComparing(key.trim().startsWith("-") ? byField.reversed() : byField);
            }
            rows.sort(order);
        }
        // Without a limit, every match is answered, whereas Parse Server returns at most 100
        // results by default. Skip and count are not read here, so they have no effect.
        int limit = request.has("limit") ? Math.min(request.get("limit").getAsInt(), rows.size()) : rows.size();
        JsonArray results = new JsonArray();
        for (JsonObject object : rows.subList(0, limit)) {
            results.add(present(object));
        }
        JsonObject answer = new JsonObject();
        answer.add("results", results);
        send(exchange, 200, answer);
    }

    private void create(HttpExchange exchange, String className, JsonObject request) throws IOException {
        if (className.equals("_Installation") && request.has("installationId")) {
            for (JsonObject object : classes.getOrDefault(className, new ArrayList<>())) {
                if (request.get("installationId").equals(object.get("installationId"))) {
                    update(object, request);
                    JsonObject answer = new JsonObject();
                    answer.add("objectId", object.get("objectId"));
                    answer.add("createdAt", object.get("createdAt"));
                    answer.add("updatedAt", object.get("updatedAt"));
                    send(exchange, 200, answer);
                    return;
                }
            }
        }
        JsonObject object = new JsonObject();
        update(object, request);
        String id = put(className, object);
        JsonObject answer = new JsonObject();
        answer.addProperty("objectId", id);
        answer.add("createdAt", find(className, id).get("createdAt"));
        exchange.getResponseHeaders().set("Location", url() + "classes/" + className + "/" + id);
        send(exchange, 201, answer);
    }

    /** Copies the sent fields onto the object and stamps updatedAt. */
    private static void update(JsonObject object, JsonObject changes) {
        for (Map.Entry<String, JsonElement> change : changes.entrySet()) {
            if (!change.getKey().equals("objectId") && !change.getKey().equals("createdAt")) {
                // Values are stored exactly as sent. An operation object such as
                // {"__op":"Increment","amount":1} is kept literally rather than applied as Parse
                // Server would, and an ACL field is stored but never checked on later reads or
                // writes.
                object.add(change.getKey(), change.getValue().deepCopy());
            }
        }
        object.addProperty("updatedAt", now());
    }

    private void serveFile(HttpExchange exchange, String name) throws IOException {
        File file = new File(new File(dataDir, "files"), name);
        if (name.isEmpty() || name.startsWith(".") || !file.isFile()) {
            send(exchange, 404, error(101, "file not found: " + name));
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        String type = name.endsWith(".png") ? "image/png"
                : name.endsWith(".jpg") ? "image/jpeg"
                : name.endsWith(".html") ? "text/html; charset=utf-8"
                : "application/octet-stream";
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A deep copy for answers: File fields get their url, "{server}" in strings becomes url(). */
    private JsonElement present(JsonElement element) {
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
            return new JsonPrimitive(element.getAsString().replace(PLACEHOLDER, url()));
        }
        if (element.isJsonArray()) {
            JsonArray array = new JsonArray();
            for (JsonElement item : element.getAsJsonArray()) {
                array.add(present(item));
            }
            return array;
        }
        if (element.isJsonObject()) {
            JsonObject object = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                object.add(entry.getKey(), present(entry.getValue()));
            }
            if (object.has("__type") && object.get("__type").getAsString().equals("File")
                    && object.has("name") && !object.has("url")) {
                object.addProperty("url", url() + "files/" + object.get("name").getAsString());
            }
            return object;
        }
        return element.deepCopy();
    }

    /** Order of query answers: missing values first, then numbers, strings, Dates by value. */
    private static int compare(JsonElement first, JsonElement second) {
        JsonElement a = sortValue(first);
        JsonElement b = sortValue(second);
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a.isJsonPrimitive() && b.isJsonPrimitive()) {
            JsonPrimitive x = a.getAsJsonPrimitive();
            JsonPrimitive y = b.getAsJsonPrimitive();
            if (x.isNumber() && y.isNumber()) {
                return Double.compare(x.getAsDouble(), y.getAsDouble());
            }
            if (x.isBoolean() && y.isBoolean()) {
                return Boolean.compare(x.getAsBoolean(), y.getAsBoolean());
            }
            return x.getAsString().compareTo(y.getAsString());
        }
        return a.toString().compareTo(b.toString());
    }

    /** The value a field sorts by: null when missing, the "iso" text of a Date, else the value. */
    private static JsonElement sortValue(JsonElement value) {
        if (value == null || value.isJsonNull()) {
            return null;
        }
        if (value.isJsonObject() && value.getAsJsonObject().has("iso")) {
            return value.getAsJsonObject().get("iso");
        }
        return value;
    }

    private JsonObject find(String className, String objectId) {
        for (JsonObject object : classes.getOrDefault(className, new ArrayList<>())) {
            if (objectId.equals(object.get("objectId").getAsString())) {
                return object;
            }
        }
        return null;
    }

    private String newId(List<JsonObject> list) {
        while (true) {
            StringBuilder id = new StringBuilder();
            for (int i = 0; i < 10; i++) {
                id.append(ID_CHARS.charAt(random.nextInt(ID_CHARS.length())));
            }
            boolean taken = false;
            for (JsonObject object : list) {
                taken |= object.get("objectId").getAsString().equals(id.toString());
            }
            if (!taken) {
                return id.toString();
            }
        }
    }

    private static String now() {
        return DATE.format(Instant.now());
    }

    private static JsonObject error(int code, String error) {
        JsonObject object = new JsonObject();
        object.addProperty("code", code);
        object.addProperty("error", error);
        return object;
    }

    private void send(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
