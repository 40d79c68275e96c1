/*
 * Serves the JSON API over HTTP from records held in memory. start reloads them from the seed.json
 * resource each time, and only on the first call binds a server to the base URL's host, port and
 * path. handle answers each request under the class lock and writes the result as JSON, turning an
 * ApiError into its status and an error body. answer keys each call by method and collection, with
 * "/id" standing for any id, and keeps a sub-path as it is.
 */
package api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the app's JSON API server, which can't be had here: a small HTTP server on this
 * machine that keeps the records of seed.json in memory and really does each call that
 * shared/api.md lists: finding, filtering, storing, deleting and adding replies.
 */
public class ApiServer {

    private static HttpServer server;
    private static JSONObject data;

    /**
     * Listens at the host, port and path of the base URL (once), and loads the seed records anew.
     */
    public static synchronized void start(String baseUrl) throws IOException {
        data = JSON.parseObject(new String(ApiServer.class.getResourceAsStream("seed.json").readAllBytes(), StandardCharsets.UTF_8));
        if (server == null) {
            final URI base = URI.create(baseUrl);
            server = HttpServer.create(new InetSocketAddress(base.getHost(), base.getPort()), 0);
            server.createContext(base.getPath(), exchange -> handle(exchange, base.getPath().length()));
            server.start();
        }
    }

    private static void handle(HttpExchange exchange, int basePathLength) throws IOException {
        int status = 200;
        Object answer;
        try {
            synchronized (ApiServer.class) {
                answer = answer(exchange.getRequestMethod(), exchange.getRequestURI(), basePathLength,
                        JSON.parseObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            }
        } catch (ApiError e) {
            status = e.status;
            answer = new JSONObject().fluentPut("error", e.getMessage());
        }
        byte[] body = JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Object answer(String method, URI uri, int basePathLength, JSONObject body) {
        String[] path = uri.getPath().substring(basePathLength + 1).split("/");
        String query = uri.getQuery() == null ? "" : "&" + uri.getQuery() + "&";
        String call = method + " " + path[0] + (path.length > 1 ? "/id" : "") + (path.length > 2 ? "/" + path[2] : "");
        JSONArray records = data.getJSONArray(path[0]);
        if (records == null) {
            throw new ApiError(404, "No such path");
        }
        switch (call) {
            case "GET favorites": {
                JSONArray favorites = new JSONArray();
                for (int i = 0; i < records.size(); i++) {
                    if (!query.contains("&type=") || query.contains("&type=" + records.getJSONObject(i).getString("favoriteable_type") + "&")) {
                        favorites.add(records.get(i));
                    }
                }
                return favorites;
            }
            case "POST favorites": {
                JSONObject favorite = new JSONObject().fluentPut("id", nextId(records))
                        .fluentPut("favoriteable_type", body.getString("favoriteable_type"))
                        .fluentPut("favoriteable_id", body.getLong("favoriteable_id"));
                records.add(favorite);
                return new JSONObject().fluentPut("favorite", favorite);
            }
            case "DELETE favorites/id":
                records.remove(find(records, path[1]));
                return new JSONObject();
            case "PUT user_workouts/id": {
                JSONObject userWorkout = find(records, path[1]);
                userWorkout.putAll(body.getJSONObject("workout"));
                return userWorkout;
            }
            case "GET users/id/user_workout_block_exercises": {
                Long userId = find(records, path[1]).getLong("id");
                JSONArray blockExercises = new JSONArray();
                for (Object userWorkout : data.getJSONArray("user_workouts")) {
                    if (!userId.equals(((JSONObject) userWorkout).getLong("user_id"))) {
                        continue;
                    }
                    for (Object block : ((JSONObject) userWorkout).getJSONArray("blocks")) {
                        for (Object blockExercise : ((JSONObject) block).getJSONArray("exercises")) {
                            if (query.contains("&exercise_id=" + ((JSONObject) blockExercise).getLong("exercise_id") + "&")) {
                                blockExercises.add(blockExercise);
                            }
                        }
                    }
                }
                return blockExercises;
            }
            case "POST conversations/id/reply_to": {
                JSONObject conversation = find(records, path[1]);
                String text = body.getString("message");
                if (text == null || text.trim().isEmpty()) {
                    throw new ApiError(422, "Message can't be blank");
                }
                JSONArray messages = conversation.getJSONArray("messages");
                long now = System.currentTimeMillis() / 1000;
                messages.add(new JSONObject().fluentPut("id", nextId(messages)).fluentPut("subject", conversation.getString("subject"))
                        .fluentPut("body", text).fluentPut("created_at", now).fluentPut("updated_at", now));
                return conversation;
            }
            case "GET exercises": case "GET groups": case "GET muscle_groups":
                return records;
            default:
                if (method.equals("GET") && path.length == 2) {
                    return find(records, path[1]);
                }
                throw new ApiError(404, "No such path");
        }
    }

    private static JSONObject find(JSONArray records, String id) {
        for (int i = 0; i < records.size(); i++) {
            if (String.valueOf(records.getJSONObject(i).getLong("id")).equals(id)) {
                return records.getJSONObject(i);
            }
        }
        throw new ApiError(404, "Not found");
    }

    private static long nextId(JSONArray records) {
        long id = 0;
        for (int i = 0; i < records.size(); i++) {
            id = Math.max(id, records.getJSONObject(i).getLongValue("id"));
        }
        return id + 1;
    }

    private static class ApiError extends RuntimeException {

        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
