/*
 * Stand-in for the club's backend server (Constants.BASE_URL), which can't be had here.
 * A small HTTP server on 127.0.0.1 that serves the club's data from the files in stubs/data (or the folder named
 * by the system property eclub.data): the APIs the app calls under /api/, and the files themselves under /files/.
 * Every API answer is {ReturnCode, ReturnMessage "success"/"failure", ReturnType, ReturnData}; one without the
 * app's X-AUTH-TOKEN, or whose data file is missing, fails.
 * Start it alone with: mvn -q compile exec:java [-Dexec.args=PORT]
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClubBackend {

    static final String AUTH_TOKEN = "dXZhop7jlCC0iPGqk8ulwbC=";
    /* Fields whose value is a file name in the data folder, answered as that file's URL here */
    private static final String[] FILE_FIELDS = {"Imgg", "Fle", "File", "Image"};

    private final HttpServer server;
    private final List<JsonObject> messages = Collections.synchronizedList(new ArrayList<>());

    public ClubBackend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/", this::answer);
        server.createContext("/files/", this::serveFile);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        ClubBackend backend = new ClubBackend(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Club backend at " + backend.apiUrl() + " serving " + dataDir().toAbsolutePath());
    }

    /** The value for the app's eclub.base.url. */
    public String apiUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    /** The chat messages received so far, oldest first. */
    public List<JsonObject> messages() {
        return messages;
    }

    static Path dataDir() {
        return Paths.get(System.getProperty("eclub.data", "stubs/data"));
    }

    private void answer(HttpExchange exchange) throws IOException {
        String api = exchange.getRequestURI().getPath().substring("/api/".length());
        JsonArray data = null;
        if (AUTH_TOKEN.equals(exchange.getRequestHeaders().getFirst("X-AUTH-TOKEN"))) {
            try {
                data = handle(api, exchange);
            } catch (IOException | RuntimeException e) {
                System.err.println("backend: " + api + ": " + e);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("ReturnCode", data == null ? "0" : "1");
        answer.addProperty("ReturnMessage", data == null ? "failure" : "success");
        answer.addProperty("ReturnType", api);
        answer.add("ReturnData", data == null ? new JsonArray() : data);
        send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JsonArray handle(String api, HttpExchange exchange) throws IOException {
        boolean get = "GET".equals(exchange.getRequestMethod());
        switch (api) {
            case "eclubmumbai/GetAllMembersOfClub":
                return get ? read("members.json") : null;
            case "eclubmumbai/GetBulletin":
                return get ? read("bulletins.json") : null;
            case "eclubmumbai/GetClubInfoFile":
                return get ? read("clubinfo.json") : null;
            case "eclubmumbai/GetLuminaries":
                return get ? read("luminaries.json") : null;
            case "eclubmumbai/GetEvents":
                return get ? events(query(exchange)) : null;
            case "Messaging/SendChatMessageKonnect":
                return get ? null : sendChat(exchange);
            default:
                return null;
        }
    }

    private JsonArray read(String name) throws IOException {
        JsonArray rows = JsonParser.parseString(Files.readString(dataDir().resolve(name))).getAsJsonArray();
        for (JsonElement row : rows) {
            for (String field : FILE_FIELDS) {
                JsonElement value = row.getAsJsonObject().get(field);
                if (value != null && !value.getAsString().isEmpty()) {
                    row.getAsJsonObject().addProperty(field, "http://127.0.0.1:" + server.getAddress().getPort()
                            + "/files/" + value.getAsString());
                }
            }
        }
        return rows;
    }

    /* Each event with how many attend and whether the caller (phoneNumber, countryCode) is one of them */
    private JsonArray events(Map<String, String> query) throws IOException {
        JsonArray events = read("events.json");
        for (JsonElement element : events) {
            JsonObject event = element.getAsJsonObject();
            JsonArray attendees = event.remove("Attendees").getAsJsonArray();
            boolean attending = false;
            for (JsonElement attendee : attendees) {
                JsonObject member = attendee.getAsJsonObject();
                attending |= member.get("PhoneNumber").getAsString().equals(query.get("phoneNumber"))
                        && member.get("CountryCode").getAsString().equals(query.get("countryCode"));
            }
            event.addProperty("TotalAttending", attendees.size());
            event.addProperty("isAttending", attending);
        }
        return events;
    }

    private JsonArray sendChat(HttpExchange exchange) {
        JsonObject message = JsonParser.parseReader(
                new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonElement text = message.get("Message");
        if (text == null || text.getAsString().trim().isEmpty()) {
            return null;
        }
        messages.add(message);
        JsonArray data = new JsonArray();
        data.add(message);
        return data;
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                query.put(pair.substring(0, equals), pair.substring(equals + 1));
            }
        }
        return query;
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        Path folder = dataDir().resolve("files").toAbsolutePath().normalize();
        Path file = folder.resolve(exchange.getRequestURI().getPath().substring("/files/".length())).normalize();
        if (!file.startsWith(folder) || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = file.getFileName().toString();
        send(exchange, 200, name.endsWith(".pdf") ? "application/pdf" : "image/png", Files.readAllBytes(file));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
