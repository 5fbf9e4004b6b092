/*
 * Covers the update flow: downloading an APK after storage permission, asking for the
 * install-unknown-apps permission, and viewing a downloaded APK through the FileProvider. The
 * download test serves bytes from the JDK's HttpServer on a free loopback port and compares the
 * saved file with them. A path the server has no context for gets 404 from HttpServer, which the
 * page must report as ERR.
 */
package com.valtarix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.sun.net.httpserver.HttpServer;
import com.valtarix.entity.CodeInfo;
import com.valtarix.module.Tools;
import com.valtarix.util.FileUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class UpdateTest extends PageTest {

    @Test
    public void updateAppDownloadsTheApkAfterStoragePermission() throws Exception {
        // Any bytes will do; the test only checks that they are saved unchanged.
        byte[] apk = "PK apk bytes".getBytes();
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app.apk", exchange -> {
            // The exact body length is sent as Content-Length, so the client knows where the
            // download ends.
            exchange.sendResponseHeaders(200, apk.length);
            exchange.getResponseBody().write(apk);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        // The finally block stops the server even when an assertion fails.
        try {
            Answer answer = new Answer();
            call("updateApp", url + "/app.apk", "2.0.0", answer);
            // The download waits on the storage permission request, granted here.
            answerPermissions(true);
            assertEquals(CodeInfo.SUC.getCode(), answer.map().get("code"));
            // The result is the saved file's path, and its bytes must equal the served ones.
            assertArrayEquals(apk, Files.readAllBytes(new File((String) answer.map().get("result")).toPath()));

            Answer missing = new Answer();
            // /missing.apk matches no context, since HttpServer matches contexts by path prefix
            // and /app.apk is not one of it.
            call("updateApp", url + "/missing.apk", "2.0.1", missing);
            assertEquals(CodeInfo.ERR.getCode(), missing.map().get("code"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void updateAppWithoutStorageAnswersErrPermission() throws Exception {
        Answer answer = new Answer();
        call("updateApp", "http://127.0.0.1:9/app.apk", "2.0.0", answer);
        // The code is read only after the permission is refused, so ERR_PERMISSION comes from that
        // refusal.
        answerPermissions(false);
        assertEquals(CodeInfo.ERR_PERMISSION.getCode(), answer.map().get("code"));
    }

    @Test
    public void installPermissAsksForUnknownSources() throws Exception {
        // With installs not allowed, installPermiss must send the user to the unknown-sources
        // settings page instead of answering.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(false);
        Answer answer = new Answer();
        call("installPermiss", answer);
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, asked.intent.getAction());
        assertEquals(Tools.INSTALL_PERMISS_CODE, asked.requestCode);
        // No answer yet: it can only come once the settings page returns.
        assertTrue(answer.values.isEmpty());

        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        // Installs are allowed before the result comes back, so the page finds the permission
        // granted and answers SUC.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, null);
        assertEquals(CodeInfo.SUC.getCode(), answer.map().get("code"));
        // Now allowed, a second call answers at once on the same answer, making two values.
        call("installPermiss", answer);
        assertEquals(2, answer.values.size());
    }

    @Test
    public void installViewsTheApkThroughTheFileProvider() throws Exception {
        // The file goes into the app's APK download folder, which the FileProvider maps to a
        // content URI.
        File apk = new File(FileUtils.getDownLoadPath("apk"), "app-2.0.0.apk");
        Files.write(apk.toPath(), new byte[]{1});
        call("install", apk.getPath());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertEquals("content://com.valtarix.fileprovider/apk/apk/app-2.0.0.apk", intent.getDataString());
        // The read grant lets the app that views the URI open it.
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
