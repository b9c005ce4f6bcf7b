/*
 * Stand-in for the backoffice events server, which can't be had here. It checks the events that
 * HTTPRequest sends, keeps and prints the ones that hold, and answers as the server would.
 * Run alone: java stubs/eventsserver/EventsServer.java PORT (bound to 127.0.0.1).
 */
package eventsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventsServer {
    public static final String ACCEPTED = "{\"Status\":\"Accepted\"}";
    private final HttpServer server;
    private final List<Map<String, String>> events = new CopyOnWriteArrayList<>();

    public EventsServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        EventsServer server = new EventsServer(Integer.parseInt(args[0]));
        System.out.println("Events server listening on http://127.0.0.1:" + server.port() + "/");
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /**
     * The decoded fields of each accepted event, in the order they came.
     */
    public List<Map<String, String>> events() {
        return events;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> fields;
        boolean holds;
        if (path.equals("/HandleEvent.php")) {
            String query = exchange.getRequestURI().getRawQuery();
            fields = decodeForm(query);
            holds = hashHolds(query, fields);
        } else if (path.equals("/Event.php")) {
            fields = decodeForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            holds = fields.get("Params") != null && md5(fields.get("Params")).equals(fields.get("md5"));
        } else {
            answer(exchange, 404, "Not found");
            return;
        }
        if (holds) {
            events.add(fields);
            System.out.println("Accepted event: " + fields);
            answer(exchange, 200, ACCEPTED);
        } else {
            System.out.println("Rejected event, its hash does not hold: " + fields);
            answer(exchange, 200, "{\"Status\":\"Rejected\",\"Error\":\"hash does not hold\"}");
        }
    }

    /**
     * The pN parameter named bo_HashSum holds the MD5 of the query text before that parameter.
     */
    private static boolean hashHolds(String query, Map<String, String> fields) {
        for (Map.Entry<String, String> field : fields.entrySet()) {
            if (field.getKey().matches("p\\d+name") && field.getValue().equals("bo_HashSum")) {
                String number = field.getKey().substring(1, field.getKey().length() - "name".length());
                int end = query.indexOf("&p" + number + "name=bo_HashSum");
                return end > 0 && md5(query.substring(0, end)).equals(fields.get("p" + number + "value"));
            }
        }
        return false;
    }

    private static Map<String, String> decodeForm(String form) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (form == null) {
            return fields;
        }
        for (String pair : form.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                fields.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    /**
     * Lowercase hex MD5 of the text's default-charset bytes, as the client computes it.
     */
    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes())) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void answer(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
