// Stands in for the app's servers, so tests and manual runs need no network: for now the config server
// (config.example: page configs, content lists, images), the AI server (ai.example: cartoon jobs) and the
// materials server (s1.materials-host.example, over https: the online effect groups). Requests are routed by Host + path prefix (see the constructor).
//
// It is an HTTP proxy-style server: point the JVM's http.proxyHost/http.proxyPort (and https.*) at it and
// requests arrive with absolute URIs ("POST http://config.example/services/config/getConfig HTTP/1.1");
// origin-form paths with a Host header work too. "CONNECT host:443" is answered with 200 and then TLS is
// served with the key in the keystore named by javax.net.ssl.keyStore / javax.net.ssl.keyStorePassword.
// Data files are read from the system property stub.data, else stubs/server/data under the working directory.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.*;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import javax.imageio.ImageIO;
import javax.net.ssl.*;

public final class StubServer {

    /** One parsed request. host has no port; path has no query. */
    public static final class Request {
        public String method, host, path, query = "";
        public final Map<String, String> headers = new HashMap<>();   // lower-case names
        public byte[] body = new byte[0];

        public String bodyText() { return new String(body, StandardCharsets.UTF_8); }

        /** The body as a JSON object; {} when empty or not an object. */
        public JsonObject json() {
            try {
                JsonElement e = JsonParser.parseString(bodyText());
                return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            } catch (RuntimeException e) {
                return new JsonObject();
            }
        }
    }

    public static final class Response {
        final int status;
        final String type;
        final byte[] body;

        public Response(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }

        public static Response json(Object o) {
            String s = o instanceof String ? (String) o : GSON.toJson(o);
            return new Response(200, "application/json; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }

        public static Response notFound(String why) {
            return new Response(404, "text/plain; charset=utf-8", why.getBytes(StandardCharsets.UTF_8));
        }
    }

    public interface Handler { Response handle(Request r) throws IOException; }

    private static final Gson GSON = new Gson();
    private static SSLContext tls;

    private final ServerSocket server;
    private final Map<String, Map<String, Handler>> routes = new ConcurrentHashMap<>();   // host -> path prefix -> handler
    private final Set<Socket> open = ConcurrentHashMap.newKeySet();
    private final List<String> log = new CopyOnWriteArrayList<>();

    private StubServer(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        // config.example: MainUIActivity's and the app's remote page config, the lists it points at, images.
        route("config.example", "/services/config/getConfig", this::config);
        route("config.example", "/services/content/", this::content);
        route("config.example", "/img/", r -> new Response(200, "image/png", png(r.path)));
        // ai.example: the AI server that libaiimage (stubs/native) talks to.
        route("ai.example", "/process", this::aiProcess);
        for (String p : new String[]{"/status/", "/result/", "/cancel/"}) route("ai.example", p, this::aiJob);
        // s1.materials-host.example (https): HomeActivity's online effect groups and their card images.
        route("s1.materials-host.example", "/Material_library/public/index.php/V2/Toonlab/getGroupAI", this::materialGroups);
        route("s1.materials-host.example", "/img/", r -> new Response(200, "image/png", png(r.path)));
    }

    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer(port);
        daemon(s::acceptLoop, "StubServer-accept");
        return s;
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("StubServer on 127.0.0.1:" + s.port() + ", data in " + dataDir().toAbsolutePath());
        new CountDownLatch(1).await();
    }

    public int port() { return server.getLocalPort(); }

    /** Closes the listening socket and every open connection, like a server going down. */
    public void stop() {
        try { server.close(); } catch (IOException ignored) { }
        for (Socket s : open) try { s.close(); } catch (IOException ignored) { }
    }

    /** Adds (or replaces) a handler for requests to host whose path starts with pathPrefix; longest prefix wins. */
    public void route(String host, String pathPrefix, Handler h) {
        routes.computeIfAbsent(host, k -> new ConcurrentHashMap<>()).put(pathPrefix, h);
    }

    /** Requests served so far, as "METHOD host/path body". */
    public List<String> requests() { return new ArrayList<>(log); }

    // ---- connections ----

    private static void daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                open.add(s);
                daemon(() -> serve(s), "StubServer-conn");
            } catch (IOException e) {
                return;   // closed by stop()
            }
        }
    }

    private void serve(Socket socket) {
        Socket s = socket;
        String tunnelHost = null;
        try {
            s.setSoTimeout(60_000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (true) {
                Request r = read(in, tunnelHost);
                if (r == null) return;
                if (r.method.equals("CONNECT")) {
                    tunnelHost = r.host;
                    out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                    SSLSocket ssl = (SSLSocket) tls().getSocketFactory().createSocket(s, r.host, s.getPort(), true);
                    ssl.setUseClientMode(false);
                    open.add(ssl);
                    s = ssl;
                    in = new BufferedInputStream(s.getInputStream());
                    out = s.getOutputStream();
                    continue;
                }
                // The connection stays open unless the client sends "Connection: close", whatever
                // the protocol version. An HTTP/1.0 server would close by default, but here a 1.0
                // client gets keep-alive.
                boolean close = "close".equalsIgnoreCase(r.headers.get("connection"));
                write(out, dispatch(r), close);
                if (close) return;
            }
        } catch (Exception e) {
            // client went away, timed out or failed the handshake
        } finally {
            try { s.close(); } catch (IOException ignored) { }
            open.remove(socket);
            open.remove(s);
        }
    }

    /** Reads one request; null at end of stream. */
    private static Request read(InputStream in, String tunnelHost) throws IOException {
        String line = line(in);
        if (line == null || line.isEmpty()) return null;
        String[] parts = line.split(" ");
        Request r = new Request();
        r.method = parts[0];
        String target = parts.length > 1 ? parts[1] : "/";
        for (String h; (h = line(in)) != null && !h.isEmpty(); ) {
            int c = h.indexOf(':');
            if (c > 0) r.headers.put(h.substring(0, c).trim().toLowerCase(Locale.ROOT), h.substring(c + 1).trim());
        }
        if (r.method.equals("CONNECT")) {
            r.host = target.substring(0, target.lastIndexOf(':') > 0 ? target.lastIndexOf(':') : target.length());
            r.path = "";
            return r;
        }
        if (target.startsWith("http://") || target.startsWith("https://")) {
            URI u = URI.create(target);
            r.host = u.getHost();
            target = u.getRawPath().isEmpty() ? "/" : u.getRawPath() + (u.getRawQuery() == null ? "" : "?" + u.getRawQuery());
        } else {
            String host = r.headers.getOrDefault("host", tunnelHost == null ? "" : tunnelHost);
            r.host = host.startsWith("[") ? host : host.replaceFirst(":\\d+$", "");
        }
        int q = target.indexOf('?');
        r.path = q < 0 ? target : target.substring(0, q);
        if (q >= 0) r.query = target.substring(q + 1);
        // Only Content-Length sets the body length. A chunked body, which an HTTP/1.1 server must
        // accept, is not decoded here: its length counts as 0, and its chunk lines are then read
        // as the next request.
        int length = Integer.parseInt(r.headers.getOrDefault("content-length", "0"));
        r.body = new byte[length];
        for (int n = 0, k; n < length; n += k) {
            if ((k = in.read(r.body, n, length - n)) < 0) throw new EOFException();
        }
        return r;
    }

    private static String line(InputStream in) throws IOException {
        StringBuilder b = new StringBuilder();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) return b.length() == 0 ? null : b.toString();
            if (c != '\r') b.append((char) c);
        }
        return b.toString();
    }

    private static void write(OutputStream out, Response res, boolean close) throws IOException {
        String head = "HTTP/1.1 " + res.status + (res.status == 200 ? " OK" : res.status == 404 ? " Not Found" : " Error") + "\r\n"
                + "Content-Type: " + res.type + "\r\nContent-Length: " + res.body.length + "\r\n"
                + "Connection: " + (close ? "close" : "keep-alive") + "\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(res.body);
        out.flush();
    }

    private Response dispatch(Request r) throws IOException {
        log.add(r.method + " " + r.host + r.path + (r.body.length > 0 ? " " + r.bodyText() : ""));
        Map<String, Handler> byPath = routes.getOrDefault(r.host, Collections.emptyMap());
        String best = null;
        for (String prefix : byPath.keySet()) {
            if (r.path.startsWith(prefix) && (best == null || prefix.length() > best.length())) best = prefix;
        }
        if (best == null) return Response.notFound("no route for " + r.host + r.path);
        try {
            return byPath.get(best).handle(r);
        } catch (RuntimeException e) {   // e.g. a malformed data file
            return new Response(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static synchronized SSLContext tls() throws Exception {
        if (tls == null) {
            String path = System.getProperty("javax.net.ssl.keyStore");
            if (path == null) return tls = SSLContext.getDefault();
            char[] pass = System.getProperty("javax.net.ssl.keyStorePassword", "").toCharArray();
            KeyStore ks = KeyStore.getInstance(System.getProperty("javax.net.ssl.keyStoreType", KeyStore.getDefaultType()));
            try (InputStream in = new FileInputStream(path)) { ks.load(in, pass); }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
        }
        return tls;
    }

    // ---- config.example ----

    static Path dataDir() {
        return Paths.get(System.getProperty("stub.data", "stubs/server/data"));
    }

    /** Parsed data file under the data dir, or null when missing (or the name tries to leave its folder). */
    private static JsonElement dataFile(String... names) throws IOException {
        for (String n : names) if (n.isEmpty() || n.contains("..") || n.contains("\\")) return null;
        Path p = dataDir().resolve(String.join("/", names) + ".json");
        if (!Files.isRegularFile(p)) return null;
        return JsonParser.parseString(new String(Files.readAllBytes(p), StandardCharsets.UTF_8));
    }

    /** BaseCallback<DataBean>: data[0].content is the PageConfig as a string. */
    private Response config(Request r) throws IOException {
        JsonObject q = r.json();
        String pkg = str(q, "packageName"), page = str(q, "pageName");
        JsonElement cfg = dataFile("config", pkg, page);
        if (cfg == null) return callback(new JsonArray(), false, "no config");
        for (JsonElement theme : cfg.getAsJsonObject().getAsJsonArray("themes")) {
            JsonObject t = theme.getAsJsonObject();
            if (t.has("contentList")) fillMenus(t.getAsJsonArray("contentList"));
        }
        JsonObject bean = new JsonObject();
        bean.addProperty("configid", "1");
        bean.addProperty("content", GSON.toJson(cfg));
        bean.addProperty("description", "");
        bean.addProperty("packageName", pkg);
        bean.addProperty("pageName", page);
        JsonArray data = new JsonArray();
        data.add(bean);
        return callback(data, true, "");
    }

    /** BaseCallback<MenuBean> from content/<name>.json; paged when page (from 1) and pageSize are sent. */
    private Response content(Request r) throws IOException {
        String name = r.path.substring("/services/content/".length()).replaceAll("/+$", "");
        JsonElement list = dataFile("content", name);
        if (list == null || !list.isJsonArray()) return callback(new JsonArray(), false, "no content " + name);
        JsonArray all = fillMenus(list.getAsJsonArray()), out = all;
        JsonObject q = r.json();
        if (q.has("page") && q.has("pageSize")) {
            int size = q.get("pageSize").getAsInt(), from = Math.max(0, (q.get("page").getAsInt() - 1) * size);
            out = new JsonArray();
            for (int i = from; i < Math.min(all.size(), from + size); i++) out.add(all.get(i));
        }
        return callback(out, true, "");
    }

    private static Response callback(JsonArray data, boolean ok, String message) {
        JsonObject o = new JsonObject();
        o.add("data", data);
        o.addProperty("isSuccess", ok);
        o.addProperty("message", message);
        return Response.json(o);
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : "";
    }

    private static final String[] MENU_STRINGS = {"effectsId", "effectsName", "tagid", "name", "md5", "width", "height",
            "zipFileOssUri", "iconOssUri", "displayOssUri", "bannerUrl", "effectUrl", "tap", "action", "extraData"};
    private static final String[] MENU_INTS = {"modelPicNum", "modelVedioNum", "minsdk", "isfree", "isself"};

    /**
     * Sends every MenuBean field, as a real server does: Gson builds MenuBean without its constructor, so
     * a field missing from the JSON would be null in the app. Data files list only the fields that matter.
     */
    private static JsonArray fillMenus(JsonArray menus) {
        for (JsonElement e : menus) {
            JsonObject m = e.getAsJsonObject();
            for (String k : MENU_STRINGS) if (!m.has(k)) m.addProperty(k, "");
            for (String k : MENU_INTS) if (!m.has(k)) m.addProperty(k, 0);
            if (!m.has("descEnabled")) m.addProperty("descEnabled", false);
            if (!m.has("data")) m.add("data", new JsonArray());
            fillMenus(m.getAsJsonArray("data"));
        }
        return menus;
    }

    // ---- ai.example ----

    private static final Set<String> AI_TYPES = new HashSet<>(Arrays.asList("1", "2", "comic", "anime", "sketch", "3d", "sr"));

    private static final class AiJob {
        volatile String status = "PENDING";
        volatile byte[] result;
    }

    private final Map<String, AiJob> aiJobs = new ConcurrentHashMap<>();
    private final ExecutorService aiWorker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "StubServer-ai");
        t.setDaemon(true);
        return t;
    });

    /**
     * POST /process?type=T with the JPEG as body: {"result":0,"id":...} and the job queued for the worker;
     * refused with 1001 for an unknown type, 1003 for no image, 1006 for an image with no detail (no face).
     * Enhance ("sr", output_scale 2 in the app's menus) answers at twice the size.
     */
    private Response aiProcess(Request r) throws IOException {
        String type = "";
        for (String kv : r.query.split("&")) if (kv.startsWith("type=")) type = URLDecoder.decode(kv.substring(5), "UTF-8");
        if (!AI_TYPES.contains(type)) return aiResult(1001, null);
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(r.body));
        if (img == null) return aiResult(1003, null);
        if (plain(img)) return aiResult(1006, null);
        BufferedImage in = "sr".equals(type) ? twice(img) : img;
        String id = UUID.randomUUID().toString().replace("-", "");
        AiJob job = new AiJob();
        aiJobs.put(id, job);
        aiWorker.execute(() -> {
            if (aiJobs.get(id) != job) return;   // cancelled while queued
            job.status = "STARTED";
            try {
                job.result = cartoon(in);
                job.status = "OK";
            } catch (IOException e) {
                job.status = "FAILURE";
            }
        });
        return aiResult(0, o -> o.addProperty("id", id));
    }

    /** GET /status/ID, GET /result/ID (the JPEG once OK, else 1004), POST /cancel/ID (drops it); 1002 for no such job. */
    private Response aiJob(Request r) {
        String[] p = r.path.split("/");   // "", what, id
        AiJob job = p.length == 3 ? aiJobs.get(p[2]) : null;
        if (job == null) return aiResult(1002, null);
        switch (p[1]) {
            case "status": return aiResult(0, o -> o.addProperty("status", job.status));
            case "result": return job.result == null ? aiResult(1004, null) : new Response(200, "image/jpeg", job.result);
            default:
                aiJobs.remove(p[2]);
                return aiResult(0, null);
        }
    }

    private static Response aiResult(int code, java.util.function.Consumer<JsonObject> more) {
        JsonObject o = new JsonObject();
        o.addProperty("result", code);
        if (more != null) more.accept(o);
        return Response.json(o);
    }

    /** True when every pixel is within a few levels of the first: nothing a face could be found in. */
    private static boolean plain(BufferedImage img) {
        int first = img.getRGB(0, 0);
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                int c = img.getRGB(x, y);
                for (int s = 0; s <= 16; s += 8) if (Math.abs((c >> s & 255) - (first >> s & 255)) > 12) return false;
            }
        }
        return true;
    }

    private static BufferedImage twice(BufferedImage img) {
        BufferedImage out = new BufferedImage(img.getWidth() * 2, img.getHeight() * 2, BufferedImage.TYPE_INT_RGB);
        out.createGraphics().drawImage(img, 0, 0, out.getWidth(), out.getHeight(), null);
        return out;
    }

    /** The cartoon look as a JPEG of the same size: 4 levels per channel, dark lines where the brightness jumps. */
    static byte[] cartoon(BufferedImage in) throws IOException {
        int w = in.getWidth(), h = in.getHeight();
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int dx = luma(in.getRGB(Math.min(x + 1, w - 1), y)) - luma(in.getRGB(Math.max(x - 1, 0), y));
                int dy = luma(in.getRGB(x, Math.min(y + 1, h - 1))) - luma(in.getRGB(x, Math.max(y - 1, 0)));
                int c = in.getRGB(x, y), q = 0;
                for (int s = 16; s >= 0; s -= 8) q = q << 8 | (c >> s & 255) / 64 * 85;
                out.setRGB(x, y, Math.abs(dx) + Math.abs(dy) > 60 ? 0x202020 : q);
            }
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(out, "jpg", b);
        return b.toByteArray();
    }

    private static int luma(int c) {
        return ((c >> 16 & 255) * 299 + (c >> 8 & 255) * 587 + (c & 255) * 114) / 1000;
    }

    // ---- s1.materials-host.example ----

    /**
     * POST getGroupAI with the form field params, the RSA-encrypted request in Base64. The stand-in holds no
     * private key, so it checks only that params is one 2048-bit RSA block, else {"status":400}. The answer is
     * {"status":200,"data":five header characters + the Base64 of the groups' JSON array in materials/groups.json}.
     */
    private Response materialGroups(Request r) throws IOException {
        String params = "";
        for (String kv : r.bodyText().split("&")) if (kv.startsWith("params=")) params = URLDecoder.decode(kv.substring(7), "UTF-8");
        byte[] block;
        try {
            block = Base64.getMimeDecoder().decode(params);
        } catch (IllegalArgumentException e) {
            block = new byte[0];
        }
        JsonElement groups = dataFile("materials", "groups");
        JsonObject o = new JsonObject();
        if (!r.method.equals("POST") || block.length != 256 || groups == null) {
            o.addProperty("status", 400);
            return Response.json(o);
        }
        o.addProperty("status", 200);
        o.addProperty("data", "V2AI0" + Base64.getEncoder().encodeToString(GSON.toJson(groups).getBytes(StandardCharsets.UTF_8)));
        return Response.json(o);
    }

    // ---- images ----

    /** A 16x16 PNG of one colour, picked from the name so different images differ. */
    static byte[] png(String name) throws IOException {
        int rgb = (name.hashCode() & 0x7f7f7f) | 0x404040, w = 16;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < w; y++) {
                z.write(0);   // filter: none
                for (int x = 0; x < w; x++) { z.write(rgb >> 16); z.write(rgb >> 8); z.write(rgb); }
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) w, 8, 2, 0, 0, 0});   // 8-bit RGB
        chunk(png, "IDAT", raw.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }
}
