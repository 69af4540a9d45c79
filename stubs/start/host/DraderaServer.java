/*
 * Stand-in for the Dradera game server (a server that can't be had): a small local HTTP server for
 * DraderaUrl's three addresses. Each posted form must carry a sign made with the app key; the
 * answer is {"code":…,"msg":…,"data":…}. Facebook login gives the account (one per Facebook user)
 * with a session token, time and sign; create order gives a trade_no; the pay callback marks a
 * created order paid. A request it can't use gets a non-zero code.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import dradera.sdk.bean.DraderaBean;
import dradera.sdk.conf.DraderaUrl;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class DraderaServer {
    private final HttpServer server;
    /** Facebook user id -> Dradera user_id. */
    private final Map<String, Integer> accounts = new HashMap<>();
    /** trade_no -> goods_id of orders created and not yet paid. */
    private final Map<String, String> openOrders = new HashMap<>();
    private int orderCount = 0;

    private DraderaServer(HttpServer server) {
        this.server = server;
    }

    /** Binds 127.0.0.1:port (0 = any free port) and starts answering. */
    public static DraderaServer start(int port) {
        try {
            final DraderaServer s = new DraderaServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
            s.server.createContext("/", exchange -> s.handle(exchange));
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Points the public DraderaUrl fields at this server, keeping each one's path. */
    public void useForDraderaUrls() {
        DraderaUrl.URL_FACE_BOOK_LOGIN = local(DraderaUrl.URL_FACE_BOOK_LOGIN);
        DraderaUrl.URL_CREATE_ORDER = local(DraderaUrl.URL_CREATE_ORDER);
        DraderaUrl.URL_PAY_CALLBACK = local(DraderaUrl.URL_PAY_CALLBACK);
    }

    private String local(String url) {
        try {
            return "http://127.0.0.1:" + port() + new URL(url).getPath();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject reply;
        try {
            Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            reply = answer(exchange.getRequestURI().getPath(), form);
        } catch (Exception e) {
            reply = reply(500, "server error: " + e, null);
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized JSONObject answer(String path, Map<String, String> form) throws Exception {
        String posted = form.remove("sign");
        if (posted == null || !posted.equals(sign(form))) {
            return reply(1001, "sign error", null);
        }
        String now = Long.toString(System.currentTimeMillis() / 1000);
        if (path.endsWith("/user/login_fb")) {
            String fbUser = form.get("user_id");
            String fbToken = form.get("token");
            if (fbUser == null || fbToken == null) {
                return reply(1002, "facebook user_id and token required", null);
            }
            Integer userId = accounts.get(fbUser);
            if (userId == null) {
                userId = 10001 + accounts.size();
                accounts.put(fbUser, userId);
            }
            Map<String, String> data = new TreeMap<>();
            data.put("user_id", userId.toString());
            data.put("time", now);
            data.put("token", md5(userId + ":" + fbToken + ":" + now + ":" + DraderaBean.appKey));
            data.put("sign", sign(data));
            return reply(0, "ok", new JSONObject(data)
                    .put("user_id", userId.intValue()).put("time", Integer.parseInt(now)));
        }
        if (path.endsWith("/pay/create")) {
            String goodsId = form.get("goods_id");
            if (goodsId == null || form.get("amount") == null || form.get("game_trade_no") == null) {
                return reply(1003, "goods_id, amount and game_trade_no required", null);
            }
            String tradeNo = "DR" + now + String.format("%04d", ++orderCount);
            openOrders.put(tradeNo, goodsId);
            return reply(0, "ok", new JSONObject().put("trade_no", tradeNo));
        }
        if (path.endsWith("/pay/callback_google")) {
            String tradeNo = form.get("trade_no");
            if (tradeNo == null || !openOrders.containsKey(tradeNo)) {
                return reply(1004, "unknown or paid order", null);
            }
            if (!"0".equals(form.get("code")) || form.get("purchase_data") == null) {
                return reply(1005, "not purchased", null);
            }
            openOrders.remove(tradeNo);
            return reply(0, "ok", new JSONObject().put("trade_no", tradeNo));
        }
        return reply(404, "unknown api " + path, null);
    }

    private static JSONObject reply(int code, String msg, JSONObject data) {
        try {
            return new JSONObject().put("code", code).put("msg", msg).put("data", data == null ? JSONObject.NULL : data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The SDK's sign: the non-empty fields as k=v sorted by key, joined by '&', then the app key, lower-cased, MD5. */
    private static String sign(Map<String, String> fields) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(fields).entrySet()) {
            if (!e.getKey().equals("sign") && e.getValue() != null && !e.getValue().isEmpty()) {
                sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
            }
        }
        return md5((sb + DraderaBean.appKey).toLowerCase());
    }

    private static String md5(String s) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static Map<String, String> parseForm(String body) throws Exception {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }
}
