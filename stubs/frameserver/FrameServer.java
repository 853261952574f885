// Stand-in for the app's frame server (the remote side of source/remote/ApiService.kt), which can't be had.
// It serves the ApiService paths from its own data folder (categories.json, frames.json) and draws the images
// the frames name: a frame image is a solid colour with its photo slots (data_coordinates) left transparent.
// Nothing in the app starts it. Run: java stubs/frameserver/FrameServer.java [port (8765)] [data folder].
package frameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

public final class FrameServer {
    /** The app's page size (BaseListViewModel.pageSize); its "page" is the index of a page's first frame. */
    static final int PAGE_SIZE = 40;
    static final Path DEFAULT_DATA = Paths.get("stubs", "frameserver", "data");
    /** Frame colours, picked by category id. */
    static final int[] COLORS = {0xFF3F51B5, 0xFFE91E63, 0xFF009688, 0xFFFF9800, 0xFF795548, 0xFF607D8B};
    private static HttpServer server;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        start(port, args.length > 1 ? Paths.get(args[1]) : DEFAULT_DATA);
        System.out.println("Frame server on http://127.0.0.1:" + port + "/");
    }

    public static void start(int port) throws IOException {
        start(port, DEFAULT_DATA);
    }

    public static synchronized void start(int port, Path data) throws IOException {
        stop();
        // Bound to the loopback address only, so unlike the remote server it answers just clients
        // on this machine.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange, data);
            } catch (Exception e) {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    @SuppressWarnings("unchecked")
    static void handle(HttpExchange exchange, Path data) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        List<Object> frames = (List<Object>) read(data.resolve("frames.json"));
        if (path.equals("/")) {
            // The app's connectivity probe (network_check_url) asks for the root.
            send(exchange, 200, "text/plain", "frame server".getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/categories")) {
            List<Object> categories = new ArrayList<>();
            for (Object c : (List<Object>) read(data.resolve("categories.json"))) {
                Map<String, Object> category = new LinkedHashMap<>((Map<String, Object>) c);
                category.put("number_frames", inCategory(frames, String.valueOf(category.get("id"))).size());
                categories.add(category);
            }
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("number_frames", frames.size());
            body.put("categories", categories);
            sendJson(exchange, body);
        } else if (path.equals("/frames")) {
            sendJson(exchange, page(frames, query.get("page"), base));
        } else if (path.equals("/frames/category")) {
            sendJson(exchange, page(inCategory(frames, query.get("category")), query.get("page"), base));
        } else {
            for (Object f : frames) {
                Map<String, Object> frame = (Map<String, Object>) f;
                if (path.equals("/" + frame.get("image_url"))) {
                    // Unlike the real images, each is redrawn on every request, 400 x 600 for
                    // image_url and 100 x 150 for its thumbnail.
                    send(exchange, 200, "image/png", draw(frame, 400, 600));
                    return;
                }
                if (path.equals("/" + frame.get("image_thumbnail_url"))) {
                    send(exchange, 200, "image/png", draw(frame, 100, 150));
                    return;
                }
            }
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    @SuppressWarnings("unchecked")
    static List<Object> inCategory(List<Object> frames, String category) {
        List<Object> found = new ArrayList<>();
        for (Object f : frames) {
            if (String.valueOf(((Map<String, Object>) f).get("category")).equals(category)) found.add(f);
        }
        return found;
    }

    /** {count, results}: the frames from index page on, PAGE_SIZE at most, their image paths made absolute. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> page(List<Object> frames, String page, String base) {
        int from = Math.min(Math.max(page == null ? 0 : Integer.parseInt(page), 0), frames.size());
        List<Object> results = new ArrayList<>();
        for (Object f : frames.subList(from, Math.min(from + PAGE_SIZE, frames.size()))) {
            Map<String, Object> frame = new LinkedHashMap<>((Map<String, Object>) f);
            frame.remove("category");
            frame.put("image_url", base + frame.get("image_url"));
            frame.put("image_thumbnail_url", base + frame.get("image_thumbnail_url"));
            results.add(frame);
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("count", frames.size());
        body.put("results", results);
        return body;
    }

    /** A w x h PNG in the category's colour with a clear rectangle per slot ("x-y,x-y,x-y,x-y" in 400 x 600). */
    @SuppressWarnings("unchecked")
    static byte[] draw(Map<String, Object> frame, int w, int h) throws IOException {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        int color = COLORS[(int) (((Number) frame.get("category")).longValue() % COLORS.length)];
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) image.setRGB(x, y, color);
        Object slots = frame.get("data_coordinates");
        for (Object slot : slots == null ? List.of() : (List<Object>) slots) {
            String[] corners = ((String) ((Map<String, Object>) slot).get("data")).split(",");
            String[] tl = corners[0].split("-"), tr = corners[1].split("-"), bl = corners[2].split("-");
            int x0 = Integer.parseInt(tl[0]) * w / 400, x1 = Integer.parseInt(tr[0]) * w / 400;
            int y0 = Integer.parseInt(tl[1]) * h / 600, y1 = Integer.parseInt(bl[1]) * h / 600;
            for (int y = y0; y < y1; y++) for (int x = x0; x < x1; x++) image.setRGB(x, y, 0);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static void sendJson(HttpExchange exchange, Object body) throws IOException {
        StringBuilder json = new StringBuilder();
        write(body, json);
        send(exchange, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // A small JSON reader and writer: objects, arrays, strings, numbers, true/false/null.
    static Object read(Path file) throws IOException {
        return new Reader(Files.readString(file)).value();
    }

    static final class Reader {
        final String s;
        int i;

        Reader(String s) {
            this.s = s;
        }

        Object value() {
            while (Character.isWhitespace(s.charAt(i))) i++;
            char c = s.charAt(i);
            if (c == '{' || c == '[') {
                boolean object = c == '{';
                Map<String, Object> map = new LinkedHashMap<>();
                List<Object> list = new ArrayList<>();
                i++;
                while (Character.isWhitespace(s.charAt(i))) i++;
                if (s.charAt(i) == (object ? '}' : ']')) i++;
                else do {
                    if (object) {
                        String key = (String) value();
                        while (s.charAt(i) != ':') i++;
                        i++;
                        map.put(key, value());
                    } else {
                        list.add(value());
                    }
                    while (Character.isWhitespace(s.charAt(i))) i++;
                } while (s.charAt(i++) == ',');
                return object ? map : list;
            }
            if (c == '"') {
                StringBuilder b = new StringBuilder();
                for (i++; s.charAt(i) != '"'; i++) {
                    char d = s.charAt(i);
                    if (d != '\\') b.append(d);
                    else switch (d = s.charAt(++i)) {
                        case 'u': b.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; break;
                        case 'n': b.append('\n'); break;
                        case 't': b.append('\t'); break;
                        case 'r': b.append('\r'); break;
                        case 'b': b.append('\b'); break;
                        case 'f': b.append('\f'); break;
                        default: b.append(d);
                    }
                }
                i++;
                return b.toString();
            }
            int start = i;
            while (i < s.length() && "{}[],: \t\r\n".indexOf(s.charAt(i)) < 0) i++;
            String word = s.substring(start, i);
            if (word.equals("null")) return null;
            if (word.equals("true") || word.equals("false")) return Boolean.valueOf(word);
            return word.matches("-?\\d+") ? (Object) Long.valueOf(word) : (Object) Double.valueOf(word);
        }
    }

    @SuppressWarnings("unchecked")
    static void write(Object v, StringBuilder b) {
        if (v instanceof Map) {
            b.append('{');
            String sep = "";
            for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
                b.append(sep);
                write(e.getKey(), b);
                b.append(':');
                write(e.getValue(), b);
                sep = ",";
            }
            b.append('}');
        } else if (v instanceof List) {
            b.append('[');
            String sep = "";
            for (Object o : (List<Object>) v) {
                b.append(sep);
                write(o, b);
                sep = ",";
            }
            b.append(']');
        } else if (v instanceof String) {
            b.append('"');
            for (char c : ((String) v).toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            b.append('"');
        } else {
            b.append(v);
        }
    }
}
