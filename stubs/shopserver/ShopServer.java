/*
 * Stand-in for the shop's server, not to be had here: on a loopback port, it answers the version check
 * and payment orders from each request and the version it is given. It takes no payment.
 * start() points the app at it through the setting that ApiUrls reads, the system property shop.url.
 */
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ShopServer {
    /** The newest version of the app, and whether updating to it is forced (1). */
    public static volatile String version = "1.0";
    public static volatile int forceUpdate;
    /** Not 0: the server is in error, and every answer says so. */
    public static volatile int errorCode;

    private static String url;

    /** Starts the server once for this process; returns its address. */
    public static synchronized String start() throws IOException {
        if (url == null) {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/v2/", ShopServer::answer);
            server.start();
            url = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
            System.setProperty("shop.url", url);
        }
        return url;
    }

    private static void answer(HttpExchange exchange) throws IOException {
        try (exchange) {
            Map<String, String> form = new HashMap<>();
            for (String field : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
                String[] pair = field.split("=", 2);
                form.put(URLDecoder.decode(pair[0], UTF_8), pair.length > 1 ? URLDecoder.decode(pair[1], UTF_8) : "");
            }
            String path = exchange.getRequestURI().getPath();
            JSONObject answer;
            if (errorCode != 0) {
                answer = new JSONObject().put("error_code", "" + errorCode).put("error_desc", "服务器错误");
            } else if (path.equals("/v2/ecapi.version.check")) {
                answer = new JSONObject().put("error_code", "0").put("version_info", new JSONObject()
                        .put("version", version)
                        .put("download_url", url + "/download/shopsn-" + version + ".apk")
                        .put("content", "新版本 " + version)
                        .put("force_update", forceUpdate));
            } else if (path.equals("/v2/ecapi.payment.pay")) {
                answer = payment(form.getOrDefault("order", ""), form.get("code"),
                        exchange.getRequestHeaders().getFirst("X-ECAPI-Authorization"));
            } else {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] body = answer.toString().getBytes(UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /** The order to pay by code (wxpay.app or alipay.app): its ids and signs hash the request. */
    private static JSONObject payment(String order, String code, String token) throws Exception {
        String hash = sha256(order + "|" + code + "|" + token);
        JSONObject status = new JSONObject().put("status", order.isEmpty() ? "400" : "200");
        JSONObject answer = new JSONObject().put("order", status);
        if (order.isEmpty()) {
            return answer;
        } else if (code.equals("wxpay.app")) {
            status.put("wxpay", new JSONObject().put("appid", "wx" + hash.substring(0, 16))
                    .put("mch_id", hash.substring(16, 26)).put("prepay_id", "wx" + hash.substring(26, 54))
                    .put("packages", "Sign=WXPay").put("nonce_str", hash.substring(54)).put("sign", sha256(hash)));
        } else {
            answer.put("alipay", new JSONObject().put("order_string", "out_trade_no=" + hash + "&sign=" + sha256(hash)));
        }
        return answer;
    }

    private static String sha256(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
