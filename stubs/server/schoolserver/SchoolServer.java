package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the school's server, which can't be had here. It serves the app's calls on
 * 127.0.0.1 and a free port from the state in stubs/school.json, really applies each update to
 * that state, and serves stubs/photo.png as every student's photo.
 */
public class SchoolServer {
    /** The driver's pair, api key, driver and students, as loaded and then updated. */
    public final JsonObject state;
    /** Each request received, e.g. "PUT students/1". */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public SchoolServer() throws IOException {
        state = new JsonParser().parse(new String(Files.readAllBytes(Paths.get("stubs/school.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        for (JsonElement student : state.getAsJsonArray("students"))
            student.getAsJsonObject().addProperty("image", url() + "photos/" + student.getAsJsonObject().get("id") + ".png");
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public JsonObject student(int id) {
        for (JsonElement student : state.getAsJsonArray("students"))
            if (student.getAsJsonObject().get("id").getAsInt() == id)
                return student.getAsJsonObject();
        return null;
    }

    public JsonObject bus() {
        return state.getAsJsonObject("driver").getAsJsonObject("route").getAsJsonObject("bus");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod(), path = exchange.getRequestURI().getPath().substring(1);
        requests.add(method + " " + path);
        if (path.startsWith("photos/")) {
            send(exchange, 200, "image/png", Files.readAllBytes(Paths.get("stubs/photo.png")));
            return;
        }
        JsonObject body = method.equals("GET") ? null
                : new JsonParser().parse(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonElement answer = null;
        int code = 200;
        String text;
        synchronized (state) {
            if (method.equals("POST") && path.equals("login")) {
                if (body.get("mobile_number").equals(state.get("mobile_number")) && body.get("password").equals(state.get("password"))) {
                    JsonObject login = new JsonObject();
                    login.add("api_key", state.get("api_key"));
                    login.add("driver", state.get("driver"));
                    answer = login;
                } else
                    code = 401;
            } else if (!state.get("api_key").getAsString().equals(exchange.getRequestHeaders().getFirst("Authorization")))
                code = 401;
            else if (method.equals("GET") && path.equals("students"))
                answer = state.get("students");
            else if (method.equals("PUT") && path.equals("bus")) {
                bus().add("current_location", body.get("current_location"));
                answer = bus();
            } else if (method.equals("PUT") && path.equals("students")) {
                int updated = 0;
                for (JsonElement listed : body.getAsJsonArray("students"))
                    if (apply(student(listed.getAsJsonObject().get("id").getAsInt()), body) != null)
                        updated++;
                JsonObject count = new JsonObject();
                count.addProperty("updated", updated);
                answer = count;
            } else if (method.equals("PUT") && path.matches("students/\\d+"))
                answer = apply(student(Integer.parseInt(path.substring(9))), body);
            if (code == 200 && answer == null)
                code = 404;
            text = answer == null ? "{}" : answer.toString();
        }
        send(exchange, code, "application/json", text.getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject apply(JsonObject student, JsonObject update) {
        if (student != null) {
            student.add("current_location", update.get("current_location"));
            student.add("status", update.get("status"));
        }
        return student;
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
