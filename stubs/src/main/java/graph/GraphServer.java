/*
 * Every request goes through one synchronized handler, so the user, change and photo maps and the
 * change counter are never updated by two requests at once. The route method maps "me" to the
 * signed-in user's id and dispatches on the method plus a path pattern. Unlike Microsoft Graph,
 * whose paging and delta tokens are opaque, tokens here are plain numbers. A skip token is an
 * offset into the filtered and sorted result. A delta token is the change counter's value when a
 * round began.
 */
package graph;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for Microsoft Graph: a small, in-memory Microsoft Graph v1.0 users service on
 * 127.0.0.1, serving only what the bundle calls. It lists users ($filter with eq and startswith,
 * $search, $orderby, $select, $count, $top, $skiptoken), reads, creates, updates and deletes them,
 * answers users delta rounds, changes the signed-in user's password, revokes sign-in sessions and
 * keeps profile photos. The bearer token is the id or userPrincipalName of the signed-in user.
 *
 * Start: {@code --port N} (default 8080, 0 for a free port), {@code --page-size N} (default 999),
 * {@code --seed FILE} (default stubs/users.json).
 */
public class GraphServer {
    private static final Pattern CONDITION = Pattern.compile(
            "\\s*(?:(\\w+)\\s+eq\\s+('(?:[^']|'')*'|[^\\s']+)|startswith\\(\\s*(\\w+)\\s*,\\s*'((?:[^']|'')*)'\\s*\\))\\s*(and\\s+|$)",
            Pattern.CASE_INSENSITIVE);
    private static final Pattern SEARCH = Pattern.compile("\"(\\w+):(.*)\"");

    private static final Reply NO_CONTENT = new Reply(204, null, new byte[0]);

    private final HttpServer server;
    private final int pageSize;
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    /**
     * Counter value of each live user's last write. Seeded users get 0, so any delta token of 0 or
     * more leaves them out until they are written again.
     */
    private final Map<String, Long> changed = new HashMap<>();
    /**
     * Unlike Microsoft Graph, which keeps a deleted user restorable for a while, a delete here
     * removes the user outright. Only the id and the counter value of the delete are kept, for
     * delta rounds.
     */
    private final Map<String, Long> deleted = new LinkedHashMap<>();
    private final Map<String, Reply> photos = new HashMap<>();
    private long counter;

    private record Reply(int status, String type, byte[] body) {
    }

    private static class GraphError extends RuntimeException {
        private final int status;
        private final String code;

        GraphError(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    public static void main(String[] args) throws IOException {
        GraphServer graph = start(args);
        System.out.println("Graph stand-in listening on http://127.0.0.1:" + graph.port() + "/v1.0");
    }

    public static GraphServer start(String... args) throws IOException {
        Map<String, String> options = new HashMap<>(Map.of("--port", "8080", "--page-size", "999", "--seed", "stubs/users.json"));
        for (int i = 0; i < args.length; i += 2) {
            if (!options.containsKey(args[i]) || i + 1 == args.length) {
                throw new IllegalArgumentException("Usage: [--port N] [--page-size N] [--seed FILE]");
            }
            options.put(args[i], args[i + 1]);
        }
        return new GraphServer(Integer.parseInt(options.get("--port")), Integer.parseInt(options.get("--page-size")), Path.of(options.get("--seed")));
    }

    private GraphServer(int port, int pageSize, Path seed) throws IOException {
        this.pageSize = pageSize;
        for (JsonElement user : JsonParser.parseString(Files.readString(seed)).getAsJsonArray()) {
            String id = user.getAsJsonObject().get("id").getAsString();
            users.put(id, user.getAsJsonObject());
            changed.put(id, counter);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/v1.0/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = route(exchange);
        } catch (GraphError error) {
            JsonObject inner = new JsonObject();
            inner.addProperty("code", error.code);
            inner.addProperty("message", error.getMessage());
            JsonObject body = new JsonObject();
            body.add("error", inner);
            reply = json(error.status, body);
        }
        if (reply.type != null) {
            exchange.getResponseHeaders().set("Content-Type", reply.type);
        }
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        exchange.getResponseBody().write(reply.body);
        exchange.close();
    }

    private Reply route(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String rawPath = exchange.getRequestURI().getRawPath();
        Map<String, String> query = new HashMap<>();
        for (String[] option : options(exchange.getRequestURI().getRawQuery())) {
            query.put(decode(option[0]), decode(option.length > 1 ? option[1] : ""));
        }
        String me = signedIn(exchange);
        List<String> segments = new ArrayList<>();
        for (String segment : rawPath.substring("/v1.0/".length()).split("/")) {
            segments.add(decode(segment));
        }
        if (segments.get(0).equals("me")) {
            segments.set(0, me);
            segments.add(0, "users");
        }
        if (!segments.get(0).equals("users")) {
            throw badRequest("Unsupported request: " + method + " " + rawPath);
        }
        String target = segments.size() == 1 ? "users" : segments.size() == 2 && segments.get(1).matches("delta(\\(\\))?") ? "delta"
                : String.join("/", segments.subList(1, segments.size())).replaceFirst("^[^/]+", "{id}");
        JsonObject user = target.startsWith("{id}") ? find(segments.get(1)) : null;
        String id = user == null ? null : user.get("id").getAsString();
        switch (method + " " + target) {
            case "GET users":
                return list(exchange, query);
            case "POST users":
                return create(body(exchange));
            case "GET delta":
                return delta(exchange, query);
            case "GET {id}":
                return json(200, view(user, query.get("$select")));
            case "PATCH {id}":
                merge(user, body(exchange));
                touch(user);
                return NO_CONTENT;
            case "DELETE {id}":
                users.remove(id);
                changed.remove(id);
                photos.remove(id);
                deleted.put(id, ++counter);
                return NO_CONTENT;
            case "POST {id}/changePassword":
                return changePassword(user, body(exchange));
            case "POST {id}/revokeSignInSessions":
                user.addProperty("signInSessionsValidFromDateTime", Instant.now().truncatedTo(ChronoUnit.SECONDS).toString());
                touch(user);
                JsonObject revoked = new JsonObject();
                revoked.addProperty("value", true);
                return json(200, revoked);
            case "GET {id}/photo/$value":
                Reply photo = photos.get(id);
                if (photo == null) {
                    throw new GraphError(404, "ImageNotFound", "The photo wasn't found.");
                }
                return photo;
            case "PUT {id}/photo/$value":
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                photos.put(id, new Reply(200, type == null ? "application/octet-stream" : type,
                        exchange.getRequestBody().readAllBytes()));
                return NO_CONTENT;
            case "DELETE {id}/photo":
                photos.remove(id);
                return NO_CONTENT;
            default:
                throw badRequest("Unsupported request: " + method + " " + rawPath);
        }
    }

    private Reply list(HttpExchange exchange, Map<String, String> query) {
        List<JsonObject> matched = new ArrayList<>(users.values());
        // Unlike Microsoft Graph, $search here, and $count below, work without the
        // ConsistencyLevel: eventual header, which Graph requires for them on users.
        matched.removeIf(filter(query.get("$filter")).and(search(query.get("$search"))).negate());
        matched.sort(order(query.get("$orderby")));
        int top = Math.min(number(query.getOrDefault("$top", "100"), "$top"), pageSize);
        if (top < 1) {
            throw badRequest("Invalid page size specified: " + top);
        }
        // The skip token is the plain offset of the page's first user. With 250 matches and $top
        // 100, the first page's next link carries 0 + 100 = 100 and the second page's carries 200.
        // The third page adds no next link, because 200 + 100 is not below 250.
        int from = number(query.getOrDefault("$skiptoken", "0"), "$skiptoken");
        JsonObject page = new JsonObject();
        if ("true".equals(query.get("$count"))) {
            page.addProperty("@odata.count", matched.size());
        }
        JsonArray value = new JsonArray();
        matched.stream().skip(from).limit(top).forEach(user -> value.add(view(user, query.get("$select"))));
        page.add("value", value);
        if (from + top < matched.size()) {
            page.addProperty("@odata.nextLink", link(exchange, "$skiptoken=" + (from + top)));
        }
        return json(200, page);
    }

    private Reply create(JsonObject body) {
        JsonObject user = new JsonObject();
        user.addProperty("id", UUID.randomUUID().toString());
        merge(user, body);
        // Only presence is checked here. Graph also enforces password complexity, which this stub
        // does not.
        for (String required : List.of("accountEnabled", "displayName", "mailNickname", "userPrincipalName")) {
            if (!user.has(required) || user.get(required).isJsonNull()) {
                throw badRequest("Property '" + required + "' is required.");
            }
        }
        if (password(user) == null) {
            throw badRequest("Property 'passwordProfile.password' is required.");
        }
        if (users.values().stream().anyMatch(other -> sameName(other, user.get("userPrincipalName").getAsString()))) {
            throw badRequest("Another object with the same value for property userPrincipalName already exists.");
        }
        users.put(user.get("id").getAsString(), user);
        touch(user);
        return json(201, view(user, null));
    }

    private Reply changePassword(JsonObject user, JsonObject body) {
        String current = body.has("currentPassword") ? body.get("currentPassword").getAsString() : null;
        if (current == null || !current.equals(password(user)) || !body.has("newPassword")) {
            throw badRequest("The current password is wrong or the new password is missing.");
        }
        user.getAsJsonObject("passwordProfile").add("password", body.get("newPassword"));
        touch(user);
        return NO_CONTENT;
    }

    /**
     * A delta skip token holds the round's starting point, the counter when it began and the
     * offset: since.start.offset. A first round starts from -1 and reports no removals.
     */
    private Reply delta(HttpExchange exchange, Map<String, String> query) {
        // Example: a first round starts with since -1 and start equal to the counter, say 5. It
        // returns every live user that passes the filter and no removals, and it ends with a delta
        // link carrying 5. A later round with token 5 returns users written after 5 and ids
        // deleted after 5.
        long since = -1;
        long start = counter;
        int from = 0;
        try {
            if (query.containsKey("$skiptoken")) {
                String[] token = query.get("$skiptoken").split("\\.");
                since = Long.parseLong(token[0]);
                start = Long.parseLong(token[1]);
                from = Integer.parseInt(token[2]);
            } else if (query.containsKey("$deltatoken")) {
                since = Long.parseLong(query.get("$deltatoken"));
            }
        } catch (RuntimeException ex) {
            throw badRequest("Invalid delta or skip token.");
        }
        final long after = since;
        List<JsonObject> entries = new ArrayList<>();
        Predicate<JsonObject> filter = filter(query.get("$filter"));
        users.forEach((id, user) -> {
            if (changed.get(id) > after && filter.test(user)) {
                entries.add(view(user, query.get("$select")));
            }
        });
        deleted.forEach((id, at) -> {
            if (after >= 0 && at > after) {
                JsonObject removed = JsonParser.parseString("{\"@removed\":{\"reason\":\"deleted\"}}").getAsJsonObject();
                removed.addProperty("id", id);
                entries.add(removed);
            }
        });
        JsonObject page = new JsonObject();
        JsonArray value = new JsonArray();
        entries.stream().skip(from).limit(pageSize).forEach(value::add);
        page.add("value", value);
        // The next link keeps since and start, for example 5.9.999. Each page rebuilds the same
        // list, and the closing delta link still carries the counter from when the round began.
        if (from + pageSize < entries.size()) {
            page.addProperty("@odata.nextLink", link(exchange, "$skiptoken=" + since + "." + start + "." + (from + pageSize)));
        } else {
            page.addProperty("@odata.deltaLink", link(exchange, "$deltatoken=" + start));
        }
        return json(200, page);
    }

    private String signedIn(HttpExchange exchange) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String token = authorization == null ? "" : authorization.replaceFirst("^Bearer ", "");
        return lookup(token).map(user -> user.get("id").getAsString())
                .orElseThrow(() -> new GraphError(401, "InvalidAuthenticationToken", "Access token is empty or invalid."));
    }

    /**
     * The user whose id or userPrincipalName is key.
     */
    private Optional<JsonObject> lookup(String key) {
        return users.values().stream().filter(user -> user.get("id").getAsString().equals(key) || sameName(user, key)).findFirst();
    }

    private JsonObject find(String id) {
        return lookup(id).orElseThrow(() -> new GraphError(404, "Request_ResourceNotFound", "Resource '" + id + "' does not exist or one of its queried reference-property objects are not present."));
    }

    /**
     * Copies the body's properties onto the user, keys starting with @ and the id aside.
     */
    private static void merge(JsonObject user, JsonObject body) {
        body.entrySet().stream().filter(entry -> !entry.getKey().startsWith("@") && !entry.getKey().equals("id"))
                .forEach(entry -> user.add(entry.getKey(), entry.getValue()));
    }

    private void touch(JsonObject user) {
        changed.put(user.get("id").getAsString(), ++counter);
    }

    private static boolean sameName(JsonObject user, String name) {
        return user.has("userPrincipalName") && user.get("userPrincipalName").getAsString().equalsIgnoreCase(name);
    }

    private static String password(JsonObject user) {
        JsonElement profile = user.get("passwordProfile");
        JsonElement password = profile != null && profile.isJsonObject() ? profile.getAsJsonObject().get("password") : null;
        return password == null || password.isJsonNull() ? null : password.getAsString();
    }

    /**
     * A copy of the user without passwordProfile, narrowed to the selected properties if any.
     */
    private static JsonObject view(JsonObject user, String select) {
        JsonObject view = user.deepCopy();
        view.remove("passwordProfile");
        if (select != null) {
            List<String> selected = Arrays.asList(select.split("\\s*,\\s*"));
            view.keySet().removeIf(key -> !selected.contains(key));
        }
        return view;
    }

    private static Predicate<JsonObject> filter(String text) {
        Predicate<JsonObject> all = user -> true;
        Matcher condition = CONDITION.matcher(text == null ? "" : text);
        for (int at = 0; text != null && at < text.length(); at = condition.end()) {
            if (!condition.region(at, text.length()).lookingAt() || condition.end() == text.length() && !condition.group(5).isEmpty()) {
                throw badRequest("Invalid filter clause: " + text);
            }
            String property = condition.group(1) != null ? condition.group(1) : condition.group(3);
            String literal = condition.group(1) != null ? condition.group(2) : condition.group(4);
            boolean startsWith = condition.group(1) == null;
            boolean quoted = literal.startsWith("'");
            String expected = (quoted ? literal.substring(1, literal.length() - 1) : literal).replace("''", "'");
            all = all.and(user -> {
                JsonElement actual = user.get(property);
                if (actual == null || actual.isJsonNull()) {
                    return !quoted && !startsWith && expected.equals("null");
                }
                String value = actual.isJsonPrimitive() ? actual.getAsString().toLowerCase() : actual.toString();
                return startsWith ? value.startsWith(expected.toLowerCase()) : value.equalsIgnoreCase(expected);
            });
        }
        return all;
    }

    private static Predicate<JsonObject> search(String text) {
        if (text == null) {
            return user -> true;
        }
        Matcher search = SEARCH.matcher(text);
        if (!search.matches()) {
            throw badRequest("Invalid search: " + text);
        }
        return user -> {
            JsonElement actual = user.get(search.group(1));
            return actual != null && actual.isJsonPrimitive() && actual.getAsString().toLowerCase().contains(search.group(2).toLowerCase());
        };
    }

    private static Comparator<JsonObject> order(String orderBy) {
        Comparator<JsonObject> order = (left, right) -> 0;
        for (String clause : orderBy == null ? new String[0] : orderBy.trim().split("\\s*,\\s*")) {
            String[] words = clause.split("\\s+");
            if (words.length > 2 || words.length == 2 && !words[1].matches("(?i)asc|desc")) {
                throw badRequest("Invalid orderby clause: " + clause);
            }
            Comparator<JsonObject> byProperty = Comparator.comparing(user -> user.has(words[0]) && !user.get(words[0]).isJsonNull()
                    ? user.get(words[0]).getAsString() : null, Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER));
            order = order.thenComparing(words.length == 2 && words[1].equalsIgnoreCase("desc") ? byProperty.reversed() : byProperty);
        }
        return order;
    }

    /**
     * The request's own URL with its skip and delta tokens replaced by the given option, last.
     */
    private static String link(HttpExchange exchange, String option) {
        StringBuilder link = new StringBuilder("http://" + exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI().getRawPath() + "?");
        for (String[] pair : options(exchange.getRequestURI().getRawQuery())) {
            if (!decode(pair[0]).equals("$skiptoken") && !decode(pair[0]).equals("$deltatoken")) {
                link.append(String.join("=", pair)).append('&');
            }
        }
        return link.append(option).toString();
    }

    private static List<String[]> options(String rawQuery) {
        List<String[]> options = new ArrayList<>();
        for (String option : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            if (!option.isEmpty()) {
                options.add(option.split("=", 2));
            }
        }
        return options;
    }

    /**
     * Percent-decoding only: a plus sign stays a plus sign.
     */
    private static String decode(String text) {
        return URLDecoder.decode(text.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    private static int number(String text, String name) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException ex) {
            throw badRequest("Invalid value for " + name + ": " + text);
        }
    }

    private static JsonObject body(HttpExchange exchange) throws IOException {
        try {
            return JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (JsonParseException | IllegalStateException ex) {
            throw badRequest("The request body is not a JSON object.");
        }
    }

    private static Reply json(int status, JsonElement body) {
        // Unlike Microsoft Graph, replies here carry no @odata.context property.
        return new Reply(status, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static GraphError badRequest(String message) {
        return new GraphError(400, "Request_BadRequest", message);
    }
}
