// Stands in for the app's own servers (*.photoapp.example, policy-host.example, promo.example and the
// other hosts the code names): a small HTTP server on a free loopback port, reached through the JVM's
// proxy setting, so the URLs in the code stay as they are. Any file under stubs/server-data/<host>/<path>
// is served as is (the query ignored; a folder by its index.html); the search, the feed pages and the
// uploads are worked out here.
package selfie.celeb.epic.host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServerStandIn {
    private static final File DATA_DIR = new File("stubs/server-data");
    private static final String SERVICES = "services.photoapp.example/SelfieCelebServices.svc/";
    private static final String UPLOAD = "www.photoapp.example/Upload/";
    private static final int FEED_PAGE_SIZE = 3;
    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?");

    private static HttpServer server;
    private static File uploadDir;
    private static final AtomicInteger uploadCount = new AtomicInteger();
    /** Every request since start(), as host and path. */
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Starts the server on a free loopback port and points the JVM's HTTP proxy at it.
     */
    public static synchronized int start() throws IOException {
        uploadDir = Files.createTempDirectory("uploads").toFile();
        uploadCount.set(0);
        requests.clear();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ServerStandIn::handle);
        server.start();
        int port = server.getAddress().getPort();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        return port;
    }

    public static synchronized void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    /**
     * The files stored by the upload with this id, sorted by name (field name, '-', file name).
     */
    public static File[] uploadedFiles(String id) {
        File[] files = new File(uploadDir, id).listFiles();
        if (files == null) return new File[0];
        Arrays.sort(files);
        return files;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            String target = host + path;
            requests.add(target);
            if (target.equals(SERVICES + "SearchText")) {
                sendJson(exchange, search(URLDecoder.decode(param(query, "t"), "UTF-8")));
            } else if (target.equals(SERVICES + "GetFeeds")) {
                sendJson(exchange, feedPage(Integer.parseInt(param(query, "p"))));
            } else if (target.equals(UPLOAD + "UploadFile") || target.equals(UPLOAD + "UploadMultiFile")) {
                sendJson(exchange, upload(exchange));
            } else if (target.equals(UPLOAD + "Fanpage")) {
                String id = param(query, "id");
                if (uploadedFiles(id).length == 0) {
                    send(exchange, 404, "text/plain", new byte[0]);
                } else {
                    JsonObject event = new JsonObject();
                    event.addProperty("ShareUrl", shareUrl(id));
                    sendJson(exchange, event);
                }
            } else if (target.startsWith(UPLOAD + "Files/")) {
                sendFile(exchange, new File(uploadDir, target.substring((UPLOAD + "Files/").length())));
            } else {
                sendFile(exchange, new File(DATA_DIR, target));
            }
        } catch (RuntimeException e) {
            send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * The pictures of the popular list whose data hold the keyword, in any case.
     */
    private static JsonArray search(String keyword) throws IOException {
        JsonArray found = new JsonArray();
        for (JsonElement item : readArray("Popular")) {
            if (item.toString().toLowerCase(Locale.US).contains(keyword.toLowerCase(Locale.US))) {
                found.add(item);
            }
        }
        return found;
    }

    /**
     * Page p (from 0) of the feed; past the end an empty list.
     */
    private static JsonArray feedPage(int page) throws IOException {
        JsonArray feeds = readArray("GetFeeds");
        JsonArray result = new JsonArray();
        for (int i = page * FEED_PAGE_SIZE; i < feeds.size() && i < (page + 1) * FEED_PAGE_SIZE; i++) {
            result.add(feeds.get(i));
        }
        return result;
    }

    /**
     * Stores each file part of the multipart form under a new id and answers with the id and the
     * share URL of the shared picture ("destination", or the only file).
     */
    private static JsonObject upload(HttpExchange exchange) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.ISO_8859_1);
        String id = String.valueOf(uploadCount.incrementAndGet());
        File dir = new File(uploadDir, id);
        dir.mkdirs();
        for (String part : body.split(Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            Matcher name = PART_NAME.matcher(part);
            if (headerEnd < 0 || !name.find() || name.group(3) == null) continue;
            String content = part.substring(headerEnd + 4, part.length() - 2);
            Files.write(new File(dir, name.group(1) + "-" + name.group(3)).toPath(), content.getBytes(StandardCharsets.ISO_8859_1));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("ID", id);
        answer.addProperty("ShareUrl", shareUrl(id));
        return answer;
    }

    private static String shareUrl(String id) {
        File[] files = uploadedFiles(id);
        File shared = files[0];
        for (File file : files) {
            if (file.getName().startsWith("destination-")) shared = file;
        }
        return "http://" + UPLOAD + "Files/" + id + "/" + shared.getName();
    }

    private static JsonArray readArray(String service) throws IOException {
        byte[] data = Files.readAllBytes(new File(DATA_DIR, SERVICES + service).toPath());
        return new JsonParser().parse(new String(data, StandardCharsets.UTF_8)).getAsJsonArray();
    }

    private static String param(String query, String name) {
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) return pair.substring(name.length() + 1);
        }
        throw new IllegalArgumentException("missing parameter " + name);
    }

    private static void sendFile(HttpExchange exchange, File file) throws IOException {
        if (file.isDirectory()) file = new File(file, "index.html");
        if (!file.isFile()) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        byte[] data = Files.readAllBytes(file.toPath());
        String type = URLConnection.guessContentTypeFromName(file.getName());
        if (type == null) type = data.length > 0 && data[0] == '<' ? "text/html; charset=utf-8" : "application/json; charset=utf-8";
        send(exchange, 200, type, data);
    }

    private static void sendJson(HttpExchange exchange, JsonElement json) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] data) throws IOException {
        readAll(exchange.getRequestBody());
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
