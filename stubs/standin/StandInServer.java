// Stand-in for the app's servers: one loopback HTTP server (app backend, files, analytics upload, ad server).
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;

/**
 * Answers all of the app's HTTP traffic from one loopback port, which is started at most once per
 * port. Paths under /files/ get content computed from the name and the size parameter rather than
 * stored files. /sa decodes each uploaded analytics batch into the shared event list and replies
 * with an empty 200 without reading its crc field. /ad/ goes to AdServer and every other path to
 * AppBackend. Tests read the recorded events through analyticsEvents().
 */
public class StandInServer {
    // Kept in the system properties (JDK types only), so every class loader of this JVM (each Robolectric
    // sandbox loads its own copy of this class) sees the same server and the same analytics events.
    private static final String EVENTS_KEY = "standin.analyticsEvents";

    public static synchronized void start(String baseUrl) {
        int port = URI.create(baseUrl).getPort();
        String key = "standin.server:" + port;
        synchronized (System.getProperties()) {
            if (System.getProperties().get(key) != null) {
                return;
            }
            try {
                HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
                server.createContext("/", new AppBackend());
                server.createContext("/files/", StandInServer::serveFile);
                server.createContext("/sa", StandInServer::receiveAnalytics);
                server.createContext("/ad/", new AdServer());
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "standin-http");
                    t.setDaemon(true);
                    return t;
                }));
                // The dispatcher thread takes its daemon flag from the thread that starts the server.
                Thread starter = new Thread(server::start);
                starter.setDaemon(true);
                starter.start();
                starter.join();
                System.getProperties().put(key, server);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** The JSON of every analytics event uploaded so far, in arrival order. */
    @SuppressWarnings("unchecked")
    public static List<String> analyticsEvents() {
        synchronized (System.getProperties()) {
            Object list = System.getProperties().get(EVENTS_KEY);
            if (list == null) {
                list = Collections.synchronizedList(new ArrayList<String>());
                System.getProperties().put(EVENTS_KEY, list);
            }
            return (List<String>) list;
        }
    }

    // "/files/<name>": an image for .png/.jpg/.jpeg names, else ?size=N deterministic bytes; 404 otherwise.
    private static void serveFile(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/files/".length());
        String size = query(ex.getRequestURI().getRawQuery()).get("size");
        String lower = name.toLowerCase();
        if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            boolean png = lower.endsWith(".png");
            int side = size != null ? Integer.parseInt(size) : 64;
            BufferedImage image = new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = image.createGraphics();
            g.setColor(new Color(name.hashCode() & 0xffffff));
            g.fillRect(0, 0, side, side);
            g.setColor(new Color(~name.hashCode() & 0xffffff));
            g.fillOval(side / 4, side / 4, side / 2, side / 2);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, png ? "png" : "jpeg", out);
            send(ex, 200, png ? "image/png" : "image/jpeg", out.toByteArray());
        } else if (!name.isEmpty() && size != null) {
            byte[] data = new byte[Integer.parseInt(size)];
            int seed = name.hashCode();
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) (seed + i * 31 + (i >> 8));
            }
            send(ex, 200, lower.endsWith(".apk") ? "application/vnd.android.package-archive"
                    : "application/octet-stream", data);
        } else {
            send(ex, 404, "text/plain", ("no file " + name).getBytes(StandardCharsets.UTF_8));
        }
    }

    // SensorsData posts "crc=..&gzip=1&data_list=<base64 of gzipped JSON array>" (gzip other than 1: plain JSON).
    private static void receiveAnalytics(HttpExchange ex) throws IOException {
        String form = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        Map<String, String> fields = query(form.isEmpty() ? ex.getRequestURI().getRawQuery() : form);
        String data = fields.get("data_list");
        if (data == null) {
            send(ex, 400, "text/plain", "no data_list".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if ("1".equals(fields.get("gzip"))) {
            byte[] zipped = Base64.getMimeDecoder().decode(data);
            data = new String(readAll(new GZIPInputStream(new ByteArrayInputStream(zipped))), StandardCharsets.UTF_8);
        }
        JsonElement json = JsonParser.parseString(data);
        List<String> events = analyticsEvents();
        if (json.isJsonArray()) {
            for (JsonElement event : json.getAsJsonArray()) {
                events.add(event.toString());
            }
        } else {
            events.add(json.toString());
        }
        send(ex, 200, "text/plain", new byte[0]);
    }

    static Map<String, String> query(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return map;
    }

    static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        // A length of -1 tells the JDK server that there is no body; otherwise it sets Content-Length.
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
