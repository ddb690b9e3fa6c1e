/*
 * Stand-in for the SDK's server (UrlManager.HOST), whose sign-in and billing can't be had here. It
 * is not that server: it answers UrlManager's five paths on 127.0.0.1 so that the SDK runs end to
 * end, computing each answer from the posted form:
 *   /apilogin     result 1 with the posted uid and session id when a token is given, else result 0
 *   /apipay       always unpaid: result 0
 *   /apiactivate  result 1
 *   /apigameinfo  result 1
 *   /apiversion   data.flag 1 and a download url when the posted versionCode is below LATEST,
 *                 else data.flag 0
 * Run: java stubs/SdkServer.java PORT LATEST
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class SdkServer {

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        int latest = Integer.parseInt(args[1]);
        String host = "http://127.0.0.1:" + port;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/apilogin", exchange -> {
            Map<String, String> form = form(exchange);
            // 001_lib posts uid and sessionid, 002_util chUid and sessionId.
            String uid = form.getOrDefault("chUid", form.get("uid"));
            String session = form.getOrDefault("sessionId", form.get("sessionid"));
            String token = form.get("token");
            reply(exchange, token == null || token.isEmpty()
                    ? "{\"result\":0,\"msg\":\"no token\"}"
                    : "{\"result\":1,\"uid\":" + quote(uid) + ",\"session_id\":" + quote(session) + "}");
        });
        server.createContext("/apipay", exchange -> {
            form(exchange);
            reply(exchange, "{\"result\":0,\"msg\":\"unpaid\"}");
        });
        HttpHandler accepted = exchange -> {
            form(exchange);
            reply(exchange, "{\"result\":1}");
        };
        server.createContext("/apiactivate", accepted);
        server.createContext("/apigameinfo", accepted);
        server.createContext("/apiversion", exchange -> {
            int versionCode = Integer.parseInt(form(exchange).get("versionCode"));
            reply(exchange, versionCode < latest
                    ? "{\"result\":1,\"data\":{\"flag\":1,\"version_code\":\"" + latest
                            + "\",\"url\":\"" + host + "/download/" + latest + "\"}}"
                    : "{\"result\":1,\"data\":{\"flag\":0}}");
        });
        server.start();
        System.out.println("SDK server stand-in on " + host + ", latest versionCode " + latest);
    }

    // The posted form; a name sent without a value maps to null.
    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] parts = pair.split("=", 2);
            form.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                    parts.length < 2 ? null : URLDecoder.decode(parts[1], StandardCharsets.UTF_8));
        }
        return form;
    }

    private static String quote(String value) {
        return value == null ? "null"
                : "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void reply(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
