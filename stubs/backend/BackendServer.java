// Stands in for the app's backend server (ApiService under BASE_URL .../stu/) and for the SDK's resource host
// (<resource address>/hbjpt/data/<bookId>/<file>), which can't be had here. Runs on 127.0.0.1 from data.json;
// the H5 pay/charge pages and WeChat sign-in answer unpaid / not signed in.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

public final class BackendServer {
    /** API path prefix, the path of the app's BASE_URL. */
    public static final String API_PREFIX = "/stu/";
    static final String DATA_FILE = "stubs/backend/data.json";

    private static HttpServer server;
    private static Store store;
    private static final String PAY_PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>支付</title></head>"
            + "<body><h3>订单未支付</h3><p>此处无法支付或充值。</p></body></html>";
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private BackendServer() {}

    /** Starts on 127.0.0.1:port (0 = any free port) with fresh data; returns the bound port. */
    public static synchronized int start(int port) throws IOException {
        stop();
        store = new Store(loadData());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", BackendServer::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static synchronized int port() {
        return server == null ? -1 : server.getAddress().getPort();
    }

    /** Value for the app's stugroup.base_url setting. */
    public static String baseUrl() {
        return "http://127.0.0.1:" + port() + API_PREFIX;
    }

    /** Value for the SDK's stugroup.res_url setting. */
    public static String resUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** The SMS code last sent to phone (null if none): the stand-in's own call, for tests. */
    public static synchronized String smsCode(String phone) {
        return store.smsCode(phone);
    }

    /** Marks an order of goodsId by user uid paid (VIP days or coins): only a test's own call does this. */
    public static synchronized void markPaid(int uid, int goodsId) {
        store.markPaid(uid, goodsId);
    }

    /** The practice details user uid has saved, newest first (copies): the stand-in's own call, for tests. */
    public static synchronized List<JsonObject> practiceDetails(int uid) {
        return store.practiceDetails(uid);
    }

    private static JsonObject loadData() throws IOException {
        File file = new File(DATA_FILE);
        InputStream in = file.isFile() ? Files.newInputStream(file.toPath())
                : BackendServer.class.getResourceAsStream("/backend/data.json");
        if (in == null) throw new IOException(DATA_FILE + " not found (run from the project root)");
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            if (path.startsWith(API_PREFIX)) {
                Store.Request req = new Store.Request(path.substring(API_PREFIX.length()));
                parseParams(ex.getRequestURI().getRawQuery(), req.params);
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                String text = new String(body, StandardCharsets.UTF_8);
                if (type != null && type.startsWith("application/json") || text.trim().startsWith("{")) {
                    JsonElement json = text.trim().isEmpty() ? null : JsonParser.parseString(text);
                    if (json != null && json.isJsonObject()) req.json = json.getAsJsonObject();
                    else if (json != null && json.isJsonArray()) req.list = json.getAsJsonArray();
                } else {
                    parseParams(text, req.params);
                }
                Map<String, Object> answer = new HashMap<>();
                synchronized (BackendServer.class) {
                    try {
                        Object data = store.call(req);
                        // calls answering ApiResponse<Any> get an empty object, never a null for a non-null Any
                        answer.put("resultData", data == null ? new JsonObject() : data);
                        answer.put("error", 0);
                        answer.put("message", "success");
                    } catch (Store.ApiError e) {
                        answer.put("resultData", null);
                        answer.put("error", e.code);
                        answer.put("message", e.getMessage());
                    } catch (NoSuchElementException e) {
                        answer = null;
                    }
                }
                if (answer == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            if (path.equals("/") || path.startsWith("/h5/") || path.startsWith("/test-h5/")) {
                // the H5 pay and charge pages: billing can't be had here, so every order stays unpaid
                send(ex, 200, "text/html; charset=utf-8", PAY_PAGE.getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] file;
            String contentType;
            synchronized (BackendServer.class) {
                file = store.resource(path);
                contentType = store.contentType(path);
            }
            if (file == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, contentType, file);
            }
        } catch (RuntimeException e) {
            send(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void parseParams(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** java ... backend.BackendServer [port]: serves until stopped (Ctrl-C). */
    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend stand-in on http://127.0.0.1:" + port + API_PREFIX
                + "  (-Dstugroup.base_url=" + baseUrl() + " -Dstugroup.res_url=" + resUrl() + ")");
    }
}
