// Stand-in for the app's server (baseUrl): keeps users, their tokens and the system data, and
// answers /auth/refresh, /user/info and /admin_sys_data/get from them on this machine.
package com.valtarix.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AppServer {

    private final HttpServer mServer;
    private final Map<String, JSONObject> mUsers = new ConcurrentHashMap<>();
    private final Map<String, String> mTokens = new ConcurrentHashMap<>();
    private final Map<String, String> mRefreshTokens = new ConcurrentHashMap<>();
    private final Map<String, String> mSysData = new ConcurrentHashMap<>();

    public AppServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    public void putSysData(String key, String value) {
        mSysData.put(key, value);
    }

    public void addUser(int id, String mobile, String avatarUrl, int qualification) throws Exception {
        mUsers.put(String.valueOf(id), new JSONObject().put("id", id).put("mobile", mobile)
                .put("avatar_url", avatarUrl).put("qualification", qualification));
    }

    /** Signs the user in: {token, refreshToken}. */
    public String[] issueTokens(int id) {
        String token = UUID.randomUUID().toString();
        String refreshToken = UUID.randomUUID().toString();
        mTokens.put(token, String.valueOf(id));
        mRefreshTokens.put(refreshToken, String.valueOf(id));
        return new String[]{token, refreshToken};
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject answer = new JSONObject();
        try {
            JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String path = exchange.getRequestURI().getPath();
            String token = exchange.getRequestHeaders().getFirst("Authorization");
            Object data = null;
            int code = 401;
            if (path.endsWith("/auth/refresh")) {
                String id = mRefreshTokens.remove(body.optString("refreshToken"));
                if (id != null) {
                    String[] tokens = issueTokens(Integer.parseInt(id));
                    data = new JSONObject().put("token", tokens[0]).put("refreshToken", tokens[1]);
                }
            } else if (token != null && mTokens.containsKey(token)) {
                code = 404;
                if (path.endsWith("/user/info")) {
                    data = mUsers.get(mTokens.get(token));
                } else if (path.endsWith("/admin_sys_data/get")) {
                    data = mSysData.get(body.optString("item_key"));
                }
            }
            answer.put("code", data == null ? code : 0).putOpt("data", data);
        } catch (Exception e) {
            throw new IOException(e);
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
