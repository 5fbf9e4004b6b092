/*
 * Downloads an APK on a new thread into the app's apk folder as app-<version>.apk and answers the
 * callback once: code SUC with the file's absolute path, or code ERR with the exception text. The
 * callback runs on that download thread.
 */
package com.valtarix.util;

import com.taobao.weex.bridge.JSCallback;
import com.valtarix.entity.CodeInfo;
import com.valtarix.module.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class DownloadApkUtils {

    /**
     * 下载 apk 到 下载目录 apk/ 成功时回传文件路径
     */
    public static void downLoadApk(final String apkUrl, final String version, final JSCallback callback) {
        new Thread(() -> {
            Map<String, Object> map = new HashMap<>();
            // An earlier file of the same version is overwritten, because FileOutputStream
            // truncates it.
            File file = new File(FileUtils.getDownLoadPath("apk"), "app-" + version + ".apk");
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(apkUrl).openConnection();
                // A non-200 status is thrown so that it takes the same error path as network and
                // disk failures.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new Exception("HTTP " + connection.getResponseCode());
                }
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    in.transferTo(out);
                }
                map.put(Tools.codeKey, CodeInfo.SUC.getCode());
                map.put(Tools.resultKey, file.getAbsolutePath());
            } catch (Exception e) {
                // Removes any partial file; delete on a missing file just returns false.
                file.delete();
                map.put(Tools.codeKey, CodeInfo.ERR.getCode());
                map.put(Tools.errKey, e.toString());
            }
            callback.invoke(map);
        }).start();
    }
}
