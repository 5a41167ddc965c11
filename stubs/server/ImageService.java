/*
 * A stand-in for the app's image service, which cannot be had here. It serves the two JSON
 * endpoints the app reads (image list and category info) and plain generated placeholder
 * pictures, all from the small data file images.txt beside this file. Not part of the app build.
 *
 * Run (JDK 17+, no dependencies):  java stubs/server/ImageService.java PORT [DATA]
 * DATA defaults to stubs/server/images.txt relative to the working directory.
 * It listens on 127.0.0.1 only and prints "listening on 127.0.0.1:PORT" once bound.
 *
 * GET /api2/images?area=A-B[&catid=N]  -> {"photo_list":[...]}   (needs Authorization: CHK <s>|<32 hex>)
 * GET /api/sysinfo                     -> {"serVer":"1","catList":[...]} (same header)
 * GET /pic/<id>_l.png, _m.png, _s.png  -> solid-colour PNG, full, half and quarter size
 * GET /icon/<catId>.png                -> solid-colour square PNG
 * Image URLs in the JSON are built from the request's Host header, so a client that reaches
 * this server through an HTTP proxy setting gets URLs under the host it asked for.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.*;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;

public class ImageService {
    /**
     * Most entries in one photo_list reply; the cut comes after sorting, so a request gets the
     * newest fifty in its range.
     */
    static final int PAGE = 50;
    static final int ICON_SIZE = 96;
    /**
     * The lower bound may be negative and the upper one is digits or max; eighteen digits at most
     * keep Long.parseLong from overflowing.
     */
    static final Pattern AREA = Pattern.compile("(-?\\d{1,18})-(\\d{1,18}|max)");
    /**
     * Only the shape of the header is checked: digits, a bar, then 32 hex digits; no part of it is
     * compared with anything.
     */
    static final Pattern AUTH = Pattern.compile("CHK \\d+\\|[0-9a-fA-F]{32}");
    /**
     * Seventeen digits at most, so the id always parses as a long; the letter picks full, half or
     * quarter size.
     */
    static final Pattern PIC = Pattern.compile("/pic/(\\d{1,17})_([lms])\\.png");
    static final Pattern ICON = Pattern.compile("/icon/(\\d{1,9})\\.png");

    /**
     * The id is unique across the file, idInCat orders images inside one category, and w and h are
     * the full-size pixels.
     */
    record Img(long id, int cat, long idInCat, int w, int h, String caption) {}

    static final List<String> cats = new ArrayList<>();   // index 0 holds category id 1
    static final List<Img> imgs = new ArrayList<>();
    /**
     * Holds the same records as imgs, keyed by id; load stops on a repeated id, so each lookup
     * finds one image.
     */
    static final Map<Long, Img> byId = new HashMap<>();

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: java stubs/server/ImageService.java PORT [DATA]");
            System.exit(2);
        }
        // Set before any AWT class loads, so png can draw images on a machine with no display.
        System.setProperty("java.awt.headless", "true");
        // The data is read completely before the server starts, and after that the four handler
        // threads only read the lists.
        load(Path.of(args.length > 1 ? args[1] : "stubs/server/images.txt"));
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ImageService::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        // Reports the port actually bound, which differs from the argument when it is 0 and the
        // system picks one.
        System.out.println("listening on 127.0.0.1:" + server.getAddress().getPort());
        System.out.flush();
    }

    static void load(Path file) throws IOException {
        int n = 0;
        for (String raw : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            n++;
            String line = raw.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            // The -1 keeps trailing empty fields, so an img line with an empty caption still
            // splits into 7 parts.
            String[] f = line.split("\\|", -1);
            try {
                if (f[0].equals("cat") && f.length == 3) {
                    // Ids must run 1, 2, 3 in file order, which lets category n live at index n -
                    // 1.
                    if (Integer.parseInt(f[1]) != cats.size() + 1)
                        throw new IllegalArgumentException("category ids must be 1, 2, 3... in order");
                    cats.add(f[2]);
                } else if (f[0].equals("img") && f.length == 7) {
                    Img im = new Img(Long.parseLong(f[1]), Integer.parseInt(f[2]), Long.parseLong(f[3]),
                            Integer.parseInt(f[4]), Integer.parseInt(f[5]), f[6]);
                    // Checked against the categories read so far, so a category line must come
                    // before any image that uses it.
                    if (im.cat() < 1 || im.cat() > cats.size())
                        throw new IllegalArgumentException("unknown category " + im.cat());
                    // Four pixels is the least that still leaves the quarter-size picture one
                    // pixel wide: 4 / 4 = 1.
                    if (im.w() < 4 || im.h() < 4) throw new IllegalArgumentException("image too small");
                    if (byId.put(im.id(), im) != null) throw new IllegalArgumentException("duplicate id");
                    imgs.add(im);
                } else {
                    throw new IllegalArgumentException("unrecognised line");
                }
            } catch (RuntimeException e) {
                System.err.println(file + ":" + n + ": " + e.getMessage() + ": " + raw);
                System.exit(1);
            }
        }
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Matcher m;
            if (path.equals("/api2/images") || path.equals("/api/sysinfo")) {
                String auth = ex.getRequestHeaders().getFirst("Authorization");
                // The JSON endpoints share this check; other paths need no header.
                if (auth == null || !AUTH.matcher(auth.trim()).matches()) {
                    send(ex, 401, "text/plain", bytes("missing or malformed Authorization\n"));
                } else if (path.equals("/api/sysinfo")) {
                    sendJson(ex, 200, sysinfo(base(ex)));
                } else {
                    images(ex);
                }
            } else if ((m = PIC.matcher(path)).matches() && byId.containsKey(Long.parseLong(m.group(1)))) {
                Img im = byId.get(Long.parseLong(m.group(1)));
                // A 640x480 image gives 320x240 for m and 160x120 for s.
                int div = m.group(2).equals("l") ? 1 : m.group(2).equals("m") ? 2 : 4;
                // The seed depends only on the image, so the same picture gets the same colour on
                // each request; id 2 in category 1 gives 2*37 + 101 = 175.
                send(ex, 200, "image/png", png(im.w() / div, im.h() / div, colour(im.id() * 37 + im.cat() * 101)));
            } else if ((m = ICON.matcher(path)).matches() && Integer.parseInt(m.group(1)) >= 1
                    && Integer.parseInt(m.group(1)) <= cats.size()) {
                send(ex, 200, "image/png", png(ICON_SIZE, ICON_SIZE, colour(Integer.parseInt(m.group(1)) * 211)));
            } else {
                send(ex, 404, "text/plain", bytes("not found\n"));
            }
        } catch (RuntimeException e) {
            // Runtime errors become a 500 reply; an IOException goes on to the server, and the
            // finally block closes the exchange either way.
            send(ex, 500, "text/plain", bytes("error: " + e + "\n"));
        } finally {
            ex.close();
        }
    }

    static void images(HttpExchange ex) throws IOException {
        // The raw query is split on & before decoding, so an encoded & inside a value stays part
        // of that value.
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        Matcher a = AREA.matcher(q.getOrDefault("area", ""));
        String catArg = q.get("catid");
        // Nine digits at most keep catid inside an int.
        if (!a.matches() || (catArg != null && !catArg.matches("-?\\d{1,9}"))) {
            send(ex, 400, "text/plain", bytes("expected area=A-B (B may be max) and optional numeric catid\n"));
            return;
        }
        long lo = Long.parseLong(a.group(1));
        long hi = a.group(2).equals("max") ? Long.MAX_VALUE : Long.parseLong(a.group(2));
        // A missing, zero or negative catid filters on the global id; a positive one filters that
        // category on idInCat. With area=0-max&catid=2, only category 2 is listed, highest idInCat
        // first.
        int cat = catArg == null ? 0 : Integer.parseInt(catArg);
        // Ascending order here; the stream reverses it so the largest key comes first.
        Comparator<Img> newestFirst = cat > 0 ? Comparator.comparingLong(Img::idInCat) : Comparator.comparingLong(Img::id);
        String base = base(ex);
        String list = imgs.stream()
                .filter(im -> cat <= 0 ? im.id() >= lo && im.id() <= hi
                        : im.cat() == cat && im.idInCat() >= lo && im.idInCat() <= hi)
                .sorted(newestFirst.reversed())
                .limit(PAGE)
                .map(im -> "{\"id\":" + im.id() + ",\"CatId\":" + im.cat() + ",\"IdInCat\":" + im.idInCat()
                        + ",\"Src_L\":" + str(base + "/pic/" + im.id() + "_l.png")
                        + ",\"Src_M\":" + str(base + "/pic/" + im.id() + "_m.png")
                        + ",\"Src_S\":" + str(base + "/pic/" + im.id() + "_s.png")
                        + ",\"Caption\":" + str(im.caption()) + ",\"L_W\":" + im.w() + ",\"L_H\":" + im.h() + "}")
                .collect(Collectors.joining(","));
        // No match, including an unknown category, gives an empty list rather than an error.
        sendJson(ex, 200, "{\"photo_list\":[" + list + "]}");
    }

    /**
     * All categories go into one group, each with CatId equal to its index plus one.
     */
    static String sysinfo(String base) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < cats.size(); i++) {
            if (i > 0) sb.append(',');
            sb.append("{\"CatId\":").append(i + 1).append(",\"CatName\":").append(str(cats.get(i)))
              .append(",\"Icon\":").append(str(base + "/icon/" + (i + 1) + ".png")).append('}');
        }
        return "{\"serVer\":\"1\",\"catList\":[{\"GroupId\":1,\"GroupName\":" + str("全部分类")
                + ",\"CatList\":[" + sb + "]}]}";
    }

    /** http://<Host header>, falling back to the bound address when a client sends no Host. */
    static String base(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        // The fallback uses the port this exchange arrived on.
        if (host == null || host.isBlank()) host = "127.0.0.1:" + ex.getLocalAddress().getPort();
        return "http://" + host.trim();
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            // Parts with no = or with an empty name are skipped; a repeated name keeps its last
            // value.
            if (eq <= 0) continue;
            q.put(URLDecoder.decode(part.substring(0, eq), StandardCharsets.UTF_8),
                  URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    /** A JSON string literal. */
    static String str(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20 || c == 0x2028 || c == 0x2029) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.append('"').toString();
    }

    /** A mid-tone colour picked from a seed, so each picture looks different but stays plain. */
    static Color colour(long seed) {
        // Multiplying by a fraction and keeping the remainder spreads nearby seeds over the hue
        // circle: seed 175 gives hue about 0.156. A negative remainder is fine because getHSBColor
        // uses only the fractional part of the hue.
        return Color.getHSBColor((float) ((seed * 0.618034) % 1.0), 0.45f, 0.85f);
    }

    static byte[] png(int w, int h, Color c) throws IOException {
        // Sizes below one pixel are raised to one.
        BufferedImage img = new BufferedImage(Math.max(1, w), Math.max(1, h), BufferedImage.TYPE_INT_RGB);
        var g = img.createGraphics();
        g.setColor(c);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static byte[] bytes(String s) { return s.getBytes(StandardCharsets.UTF_8); }

    static void sendJson(HttpExchange ex, int code, String json) throws IOException {
        send(ex, code, "application/json; charset=utf-8", bytes(json));
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // The exact body length is sent; with HttpServer a length of 0 would mean a chunked reply
        // instead.
        ex.sendResponseHeaders(code, body.length);
        // Closing the body stream ends the reply.
        try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }
}
