/*
 * Stand-in for the app's event server, used by the tests and the start command. The real server
 * can't be had, so this small replacement on the JDK's HTTP server answers the paths the app
 * calls once its fixed hosts point here: the CloudWS_*.php endpoints under /sites/summit-site/,
 * the weather calls under /data/2.5/, and the image and document files the replies name. Every
 * reply is built from an EventStore seeded fresh from data.json on each start.
 *
 * Seeded event codes: SUMMIT26 (event 101), HEALTH27 (event 102) and CARE28 (event 103, with
 * no programme, places or other data yet).
 */
package eventserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

public final class EventServer {

    private static final String BASE = "/sites/summit-site/";
    private static final String CLOUD_WS = BASE + "CloudWS/CloudWS_";
    private static final String[] IMAGE_FOLDERS = {"posters/", "ponentes/", "patrocinadores/"};
    private static final String[] DOCUMENT_FOLDERS = {"documentos/", "presentaciones/"};
    private static final String JSON = "application/json; charset=utf-8";

    private final HttpServer server;
    private final ExecutorService executor;
    private final EventStore store;
    private final byte[] image;
    private final byte[] document;

    private EventServer(int port) throws IOException, JSONException {
        store = new EventStore(new String(resource("data.json"), StandardCharsets.UTF_8));
        image = resource("placeholder.png");
        document = resource("placeholder.pdf");
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "event-server");
            thread.setDaemon(true);
            return thread;
        });
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /** Starts the stand-in on 127.0.0.1 at the given port (0 = a free port). */
    public static EventServer start(int port) {
        try {
            return new EventServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (JSONException e) {
            throw new IllegalStateException("data.json is not valid JSON", e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * What the app has sent so far under a name of the store: "encuestas_inicio" (start-up form),
     * "calificaciones" (rates), "preguntas_usuario" (questions), "respuestas" (poll answers),
     * "visitas_enviadas" (visit reports), "visitas_checks" (their ticked checks) and
     * "visitas_imagenes" (their photos); each as a JSON object text.
     */
    public List<String> records(String name) {
        try {
            return store.records(name);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) {
        EventServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.getUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = parameters(exchange.getRequestURI().getRawQuery());
            if (exchange.getRequestMethod().equals("POST")) {
                byte[] body = exchange.getRequestBody().readAllBytes();
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                if (type != null && type.startsWith("multipart/form-data")) {
                    params.putAll(multipart(type, body));
                } else {
                    params.putAll(parameters(new String(body, StandardCharsets.UTF_8)));
                }
            }
            if (path.startsWith(CLOUD_WS) && path.endsWith(".php")) {
                String reply = store.reply(path.substring(CLOUD_WS.length(), path.length() - 4), params);
                if (reply != null) {
                    send(exchange, 200, JSON, reply.getBytes(StandardCharsets.UTF_8));
                    return;
                }
            } else if (path.equals("/data/2.5/weather") || path.equals("/data/2.5/forecast/daily")) {
                try {
                    String reply = store.weather(path.endsWith("daily"), params);
                    send(exchange, 200, JSON, reply.getBytes(StandardCharsets.UTF_8));
                } catch (EventStore.Refusal refusal) {
                    String reply = new JSONObject().put("cod", "400").put("message", refusal.getMessage()).toString();
                    send(exchange, 400, JSON, reply.getBytes(StandardCharsets.UTF_8));
                }
                return;
            } else if (path.equals("/viewer") && params.containsKey("url")) {
                // The document viewer: it hands the named document on.
                exchange.getResponseHeaders().set("Location", params.get("url"));
                send(exchange, 302, "text/plain; charset=utf-8", new byte[0]);
                return;
            } else if (isKnownFile(path, IMAGE_FOLDERS) || isKnownUpload(path)) {
                send(exchange, 200, "image/png", image);
                return;
            } else if (isKnownFile(path, DOCUMENT_FOLDERS)) {
                send(exchange, 200, "application/pdf", document);
                return;
            }
            send(exchange, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            send(exchange, 500, "text/plain; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    /** A path BASE + folder + file, with a file name the store mentions. */
    private boolean isKnownFile(String path, String[] folders) throws JSONException {
        for (String folder : folders) {
            String prefix = BASE + folder;
            if (path.startsWith(prefix) && path.indexOf('/', prefix.length()) < 0) {
                return store.mentions(path.substring(prefix.length()));
            }
        }
        return false;
    }

    /** A path /uploads/<uuid>/<name>, with a uuid and a name the store mentions. */
    private boolean isKnownUpload(String path) throws JSONException {
        String[] parts = path.split("/");
        return parts.length == 4 && parts[1].equals("uploads") && store.mentions(parts[2], parts[3]);
    }

    private static Map<String, String> parameters(String text) {
        Map<String, String> params = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return params;
        }
        for (String pair : text.split("&")) {
            int equals = pair.indexOf('=');
            String name = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            params.put(decode(name), decode(value));
        }
        return params;
    }

    /**
     * The fields of a multipart/form-data body (the image upload). A file field gives its file
     * name, and "<field>_bytes" its size.
     */
    private static Map<String, String> multipart(String type, byte[] body) {
        Map<String, String> fields = new HashMap<>();
        String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length()).replace("\"", "");
        // ISO-8859-1 keeps one char per byte, so the file's size is its text length.
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int start = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(part);
            if (start < 0 || !name.find() || name.start() > start) {
                continue;
            }
            String value = part.substring(start + 4, part.length() - 2);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, start));
            if (file.find()) {
                fields.put(name.group(1), file.group(1));
                fields.put(name.group(1) + "_bytes", String.valueOf(value.length()));
            } else {
                fields.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return text;
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] resource(String name) throws IOException {
        try (InputStream in = EventServer.class.getResourceAsStream(name)) {
            if (in == null) {
                throw new IOException(name + " is missing beside EventServer");
            }
            return in.readAllBytes();
        }
    }
}
