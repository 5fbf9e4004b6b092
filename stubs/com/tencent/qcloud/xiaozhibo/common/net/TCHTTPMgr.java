// Stand-in for the live room's HTTP client: POSTs a JSON body with the user's token and hands
// the parsed JSON answer to the callback on the main thread.
package com.tencent.qcloud.xiaozhibo.common.net;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class TCHTTPMgr {

    public interface Callback {

        void onSuccess(JSONObject data);

        void onFailure(int code, String msg);
    }

    private static final TCHTTPMgr INSTANCE = new TCHTTPMgr();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static TCHTTPMgr getInstance() {
        return INSTANCE;
    }

    public void request(String url, String token, JSONObject body, Callback callback) {
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                if (token != null) {
                    connection.setRequestProperty("Authorization", token);
                }
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
                int code = connection.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    String message = connection.getResponseMessage();
                    mHandler.post(() -> callback.onFailure(code, message));
                    return;
                }
                ByteArrayOutputStream answer = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    in.transferTo(answer);
                }
                JSONObject data = new JSONObject(answer.toString("UTF-8"));
                mHandler.post(() -> callback.onSuccess(data));
            } catch (Exception e) {
                mHandler.post(() -> callback.onFailure(-1, e.toString()));
            }
        }).start();
    }
}
