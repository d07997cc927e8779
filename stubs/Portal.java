/*
 * Stand-in for the app's PHP portal (Urls.MAIN_URL), which cannot be had here. It answers the
 * scripts the app calls, with POST form fields in and the JSON the app parses out, from the data
 * in stubs/portal.tsv; registrations and uploaded answers are kept in memory.
 * Start it from the project's folder: java stubs/Portal.java PORT
 * and point the app at it with the system property portal.url=http://127.0.0.1:PORT/
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class Portal {

    private final List<String[]> rows = new ArrayList<>();
    /** phone -> id of the programme registered with updateprog.php */
    private final Map<String, String> registered = new HashMap<>();
    /** phone -> the answers uploaded with answers.php, each {qid, sel, score} */
    private final Map<String, List<String[]>> answers = new HashMap<>();

    /** Starts the stand-in on 127.0.0.1 at that port (0: a free one). */
    public static HttpServer start(int port) throws IOException {
        Portal portal = new Portal();
        for (String line : Files.readAllLines(Path.of("stubs", "portal.tsv"))) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                portal.rows.add(line.split("\t"));
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", portal::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("Portal stand-in at http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = form(exchange.getRequestURI().getRawQuery());
        form.putAll(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String reply;
        try {
            reply = reply(path.substring(path.lastIndexOf('/') + 1), form);
        } catch (IllegalArgumentException e) {
            reply = "{\"error\":true,\"error_msg\":" + quote(e.getMessage()) + "}";
        }
        byte[] body = (reply == null ? "Not found" : reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type",
                (reply != null && reply.startsWith("<") ? "text/html" : "application/json") + "; charset=utf-8");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The reply of one script, or null for a script the portal does not have. */
    private String reply(String script, Map<String, String> form) {
        switch (script) {
            case "login.php": {
                String phone = field(form, "phone");
                String password = field(form, "password");
                String[] user = rows("user").filter(r -> r[1].equals(phone) && r[2].equals(password)).findFirst()
                        .orElseThrow(() -> new IllegalArgumentException("Incorrect phone or password"));
                return "{\"error\":false,\"uid\":" + quote(user[1]) + ",\"user\":"
                        + object("name", user[3], "phone", user[1], "address", user[4], "created_at", user[5]) + "}";
            }
            case "programmes.php":
                return array(rows("programme"), r -> object("id", r[1], "program", r[2]));
            case "updateprog.php": {
                String phone = user(form, "phone")[1];
                String name = field(form, "programe");
                String[] programme = rows("programme").filter(r -> r[2].equals(name)).findFirst()
                        .orElseThrow(() -> new IllegalArgumentException("Unknown programme " + name));
                registered.put(phone, programme[1]);
                return "{\"error\":false}";
            }
            case "subject.php":
                return array(subjects(form), r -> object("id", r[1], "subject", r[3], "pid", r[2]));
            case "couses.php":
                return array(courses(form), r -> object("id", r[2], "cid", r[1], "name", r[3]));
            case "content.php":
                return array(courses(form), r -> object("id", r[1], "body", r[4]));
            case "questions.php": {
                String programme = programme(form);
                return array(rows("question").filter(r -> r[1].equals(programme)), r -> object("question", r[2],
                        "option_a", r[3], "option_b", r[4], "option_c", r[5], "option_d", r[6], "ans", r[7]));
            }
            case "answers.php": {
                String phone = user(form, "phone")[1];
                String[] answer = {number(form, "qid"), number(form, "sel"), number(form, "score")};
                answers.computeIfAbsent(phone, p -> new ArrayList<>()).add(answer);
                return "{\"error\":false}";
            }
            case "certificate.php": {
                String[] user = user(form, "q");
                String programme = registered.containsKey(user[1])
                        ? rows("programme").filter(r -> r[1].equals(registered.get(user[1]))).findFirst().get()[2]
                        : "none registered";
                List<String[]> uploaded = answers.get(user[1]);
                String score = uploaded == null ? "none uploaded" : uploaded.get(uploaded.size() - 1)[2];
                return "<html><body><h1>Certificate</h1><p>" + user[3] + "</p><p>Programme: " + programme
                        + "</p><p>Score: " + score + "</p></body></html>";
            }
            default:
                return null;
        }
    }

    private Stream<String[]> rows(String kind) {
        return rows.stream().filter(r -> r[0].equals(kind));
    }

    private String[] user(Map<String, String> form, String key) {
        String phone = field(form, key);
        return rows("user").filter(r -> r[1].equals(phone)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Unknown user " + phone));
    }

    /** The id of the programme that the user of the form's phone registered. */
    private String programme(Map<String, String> form) {
        String programme = registered.get(user(form, "phone")[1]);
        if (programme == null) {
            throw new IllegalArgumentException("No programme registered");
        }
        return programme;
    }

    private Stream<String[]> subjects(Map<String, String> form) {
        String programme = programme(form);
        return rows("subject").filter(r -> r[2].equals(programme));
    }

    private Stream<String[]> courses(Map<String, String> form) {
        Set<String> subjects = subjects(form).map(r -> r[1]).collect(Collectors.toSet());
        return rows("course").filter(r -> subjects.contains(r[2]));
    }

    private static String field(Map<String, String> form, String name) {
        String value = form.get(name);
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("Missing field " + name);
        }
        return value;
    }

    /** A whole-number field; NumberFormatException is an IllegalArgumentException. */
    private static String number(Map<String, String> form, String name) {
        return String.valueOf(Integer.parseInt(field(form, name)));
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> form = new HashMap<>();
        for (String pair : encoded == null ? new String[0] : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String array(Stream<String[]> rows, Function<String[], String> toObject) {
        return rows.map(toObject).collect(Collectors.joining(",", "[", "]"));
    }

    private static String object(String... keysAndValues) {
        StringBuilder json = new StringBuilder("{");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            json.append(i == 0 ? "" : ",").append(quote(keysAndValues[i])).append(':').append(quote(keysAndValues[i + 1]));
        }
        return json.append('}').toString();
    }

    private static String quote(String text) {
        StringBuilder json = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                json.append('\\').append(c);
            } else if (c < 0x20) {
                json.append(String.format("\\u%04x", (int) c));
            } else {
                json.append(c);
            }
        }
        return json.append('"').toString();
    }
}
