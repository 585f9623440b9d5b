/*
 * Stand-in for the cashier app's backend server (the HTTP API of com.pridania.android.network.api.HttpApi),
 * which cannot be had. A small working replacement on the JDK's HTTP server, bound to loopback, serving only the
 * endpoints the app calls, with state seeded from stubs/standin/server/seed.json (see Backend).
 *
 * Run:   mvn -q -B compile exec:java -Dexec.mainClass=standin.server.StandInServer [-Dexec.args=PORT]
 * The port defaults to the one of base_url in src/main/res/values/config.xml. Tests: start(port) / stop().
 */
package standin.server;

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
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {

    /** Folder of seed.json and the update file (relative to the project root, where Maven and the tests run). */
    public static final String DATA_DIR = System.getProperty("standin.dir", "stubs/standin/server");
    private static final String API = "/posApi/public/";

    private static HttpServer server;
    private static Backend backend;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : portOfBaseUrl();
        start(port);
        System.out.println("[standin] listening on http://127.0.0.1:" + port + "/ (Ctrl+C to stop)");
    }

    /** Starts the server on loopback with fresh state from the seed file. */
    public static synchronized void start(int port) throws IOException {
        stop();
        backend = new Backend(new File(DATA_DIR, "seed.json"));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", StandInServer::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static int portOfBaseUrl() throws IOException {
        String xml = new String(Files.readAllBytes(new File("src/main/res/values/config.xml").toPath()), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("name=\"base_url\"[^>]*>\\s*https?://[^:/<]+:(\\d+)").matcher(xml);
        return m.find() ? Integer.parseInt(m.group(1)) : 80;
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/download/")) {
                download(ex, path.substring("/download/".length()));
                return;
            }
            if (!path.startsWith(API) || !"POST".equals(ex.getRequestMethod())) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8), null);
                return;
            }
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            // requests are handled one at a time on the server's dispatcher thread
            Backend.Reply reply = route(path.substring(API.length()), query, read(ex.getRequestBody()),
                    ex.getRequestHeaders().getFirst("args"), ex.getRequestHeaders().getFirst("Host"));
            JsonObject envelope = new JsonObject();
            envelope.addProperty("code", reply.code);
            envelope.addProperty("msg", reply.msg);
            envelope.add("data", reply.data);
            System.out.println("[standin] " + path + " -> " + reply.code + " " + reply.msg);
            send(ex, 200, "application/json; charset=utf-8", envelope.toString().getBytes(StandardCharsets.UTF_8), null);
        } finally {
            ex.close();
        }
    }

    private static Backend.Reply route(String endpoint, Map<String, String> q, String body, String args, String host) {
        try {
            return call(endpoint, q, body, args, host);
        } catch (Backend.Fail f) {
            return f.reply;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return Backend.fail(Backend.FAIL, "参数错误");
        }
    }

    private static Backend.Reply call(String endpoint, Map<String, String> q, String body, String args, String host) {
        switch (endpoint) {
            case "platform/msgcode":
                return backend.msgCode(json(body));
            case "platform/login":
                return backend.login(json(body));
            case "menu/posmenu":
                return backend.posMenu(q.get("storeId"), q.get("userId"), q.get("token"));
            case "order/createposorder":
                return backend.createPosOrder(json(body), args);
            case "order/orderresult":
                return backend.orderResult(q.get("orderId"), q.get("storeId"));
            case "ticket/queryticket":
                return backend.queryTicket(q.get("ticketId"), q.get("storeId"), q.get("userId"));
            case "order/orderlist":
                return backend.orderList(q.get("storeId"), q.get("orderType"), q.get("orderId"), q.get("status"), q.get("userId"));
            case "order/qrpaylist":
                return backend.qrPayList(q.get("storeId"), q.get("dayTime"));
            case "order/qrpaybroad":
                return backend.qrPayBroad(q.get("storeId"), q.get("msgId"));
            case "order/forhereconfirm":
                return backend.forHereConfirm(q.get("orderId"), q.get("action"));
            case "order/orderrefund":
                return backend.orderRefund(q.get("orderId"), q.get("storeId"), q.get("userId"), q.get("refundPasswd"));
            case "platform/update":
                return backend.update(q.get("version"), q.get("packageName"), "http://" + host + "/download/");
            case "order/daystatistics":
                return backend.dayStatistics(q.get("statisticsDay"), q.get("storeId"), q.get("userId"));
            case "platform/posdefaultstore":
                return backend.posDefaultStore(q.get("token"), q.get("storeId"), q.get("userId"));
            default:
                return Backend.fail(500, "接口不存在");
        }
    }

    /** Serves a file of DATA_DIR named by the version record, honouring "Range: bytes=N-" with 206. */
    private static void download(HttpExchange ex, String name) throws IOException {
        File file = backend.updateFile(DATA_DIR);
        if (file == null || !file.getName().equals(name) || !file.isFile()) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8), null);
            return;
        }
        long length = file.length();
        long start = 0;
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-").matcher(range);
        boolean partial = m != null && m.find();
        if (partial) {
            start = Long.parseLong(m.group(1));
            if (start >= length) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
                send(ex, 416, "text/plain", new byte[0], null);
                return;
            }
        }
        byte[] bytes = new byte[(int) (length - start)];
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            raf.seek(start);
            raf.readFully(bytes);
        }
        String contentRange = partial ? "bytes " + start + "-" + (length - 1) + "/" + length : null;
        send(ex, partial ? 206 : 200, "application/vnd.android.package-archive", bytes, contentRange);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes, String contentRange) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (contentRange != null)
            ex.getResponseHeaders().set("Content-Range", contentRange);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static JsonObject json(String body) {
        JsonElement e = body.isEmpty() ? null : JsonParser.parseString(body);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw == null)
            return map;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String key = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
            map.put(key, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return map;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; )
            out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
