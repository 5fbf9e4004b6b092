/*
 * Checks push delivery, one-shot location, QR scanning, the live room and token handling against a
 * local AppServer. Before each test a server holding user 42 and a service phone number starts,
 * Tools.baseUrl points at it and Tools.linkMan is cleared, so the static Tools state each test
 * reads starts from these values; the server stops after the test. Location tests run AMap on
 * Robolectric's LocationManager: they switch providers on or off, feed a GPS reading once AMap
 * asks for one, and advance the main looper's clock until an answer arrives.
 */
package com.valtarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.tencent.qcloud.xiaozhibo.audience.TCAudienceActivity;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;
import com.valtarix.entity.CodeInfo;
import com.valtarix.entity.ConstantPermissions;
import com.valtarix.module.Tools;
import com.valtarix.server.AppServer;
import com.valtarix.util.SPUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Map;

import scanner.QrScanner;

public class PushLocationTokenTest extends PageTest {

    /**
     * Fresh for each test: built in startServer and stopped in stopServer.
     */
    private AppServer server;

    @Before
    public void startServer() throws Exception {
        server = new AppServer();
        // saveTokenFetchesTheUserAndOpensTheLiveRoom expects this user's nickname to end with the
        // phone's last four digits, 1234.
        server.addUser(42, "13800001234", "https://m.example.com/a.png", 1);
        // This service_tel value is what saveToken is expected to copy into Tools.linkMan.
        server.putSysData("service_tel", "400-800-1234");
        Tools.baseUrl = server.baseUrl() + "/api/v1";
        // Cleared so an await on a non-empty linkMan passes only once this test's fetch has filled
        // it.
        Tools.linkMan = "";
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Builds a custom-display push whose msg_id and custom body are both the given text, so the
     * text can be searched for in the answer later.
     */
    private static UMessage push(String text) throws Exception {
        return new UMessage(new JSONObject().put("msg_id", text).put("display_type", "custom")
                .put("body", new JSONObject().put("custom", text)));
    }

    @Test
    public void pushesWaitForRegPush() throws Exception {
        // A push that arrives before regPush is held in Tools.pushList instead of being lost.
        PushAgent.getInstance(activity).getMessageHandler().handleMessage(activity, push("order shipped"));
        assertEquals(1, Tools.pushList.size());
        Answer answer = new Answer();
        // Registering hands over the held push in the answer's result.
        call("regPush", "user42", answer);
        assertEquals(CodeInfo.SUC.getCode(), answer.map().get("code"));
        assertTrue(answer.map().get("result").toString().contains("order shipped"));
        // After registration a new push goes straight into the answer, and the held list stays
        // empty.
        PushAgent.getInstance(activity).getMessageHandler().handleMessage(activity, push("order delivered"));
        assertTrue(answer.map().get("result").toString().contains("order delivered"));
        assertTrue(Tools.pushList.isEmpty());
    }

    /** The device's time passes until AMap answers; with gps, the GPS gives a fix once AMap listens. */
    private static Map<String, Object> located(Answer answer, LocationManager manager, boolean gps) throws Exception {
        if (gps) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(39.9087);
            fix.setLongitude(116.3975);
            fix.setAccuracy(5);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            // A simulated location reaches only listeners already registered, so the test waits
            // until AMap has asked the GPS provider for updates.
            await(() -> !shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
            shadowOf(manager).simulateLocation(fix);
        }
        // Up to 90 rounds of 50 ms real sleep plus one simulated second each: AMap gets up to
        // about 90 device seconds and about 4.5 real seconds before the answer's map is read.
        for (int second = 0; second < 90 && answer.values.isEmpty(); second++) {
            Thread.sleep(50); // AMap's own thread works while the device's time stands
            // Advancing the main looper's clock runs AMap's timed tasks and the posts that deliver
            // its answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        return answer.map();
    }

    @Test
    public void locationAnswersTheFixWithOrWithoutAddressOrAmapsError() throws Exception {
        // Permissions are granted up front so the calls reach AMap, unlike
        // locationWithoutPermissionAnswersErrPermission.
        shadowOf(activity.getApplication()).grantPermissions(ConstantPermissions.LocationPermissions);
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // With both providers off AMap can get no position, and the answer is ERR with a message
        // starting "错误码：13" ("error code: 13").
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Answer failed = new Answer();
        call("startOnceLocationWithReGeocode", false, failed);
        assertEquals(CodeInfo.ERR.getCode(), located(failed, manager, false).get("code"));
        assertTrue(failed.map().get("error").toString().startsWith("错误码：13"));

        // GPS back on with the network provider still off, so the simulated GPS reading is the
        // only source.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // false asks without reverse geocoding: result holds lat and lon, and data holds AMap's
        // fields with errorCode 0.
        Map<String, Object> fixed = locatedByGps(false, manager);
        assertEquals(fixed.toString(), CodeInfo.SUC.getCode(), fixed.get("code"));
        JSONObject point = new JSONObject((String) fixed.get("result"));
        // A tolerance of 0.01 degrees, about a kilometre of latitude, rather than exact equality.
        assertEquals(39.9087, point.getDouble("lat"), 0.01);
        assertEquals(116.3975, point.getDouble("lon"), 0.01);
        assertTrue(fixed.get("data").toString().contains("\"errorCode\":0"));

        // With reverse geocoding the result nests the point under location and the address under
        // regeo.
        JSONObject result = new JSONObject((String) locatedByGps(true, manager).get("result"));
        assertEquals(116.3975, result.getJSONObject("location").getDouble("lon"), 0.01);
        assertTrue(result.getJSONObject("regeo").has("formattedAddress"));
    }

    /** AMap's network thread, which fails at once here, may answer before its GPS thread listens: then the page asks again. */
    private Map<String, Object> locatedByGps(boolean isReGeocode, LocationManager manager) throws Exception {
        // At most five attempts; the fifth map is returned even when it is still an error, so the
        // caller's assertion prints it.
        for (int attempt = 1; ; attempt++) {
            // Waits until the previous attempt's GPS request is gone, so the wait in located sees
            // this attempt's request and not a leftover one.
            await(() -> shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
            Answer answer = new Answer();
            call("startOnceLocationWithReGeocode", isReGeocode, answer);
            Map<String, Object> map = located(answer, manager, true);
            if (CodeInfo.SUC.getCode() == (int) map.get("code") || attempt == 5) {
                return map;
            }
        }
    }

    @Test
    public void locationWithoutPermissionAnswersErrPermission() throws Exception {
        Answer denied = new Answer();
        call("startOnceLocationWithReGeocode", false, denied);
        answerPermissions(false);
        // The code is checked only after answerPermissions(false), so ERR_PERMISSION follows the
        // refused request the call raised.
        assertEquals(CodeInfo.ERR_PERMISSION.getCode(), denied.map().get("code"));
    }

    @Test
    public void scanCodeAnswersTheScannedTextOrTheCancel() throws Exception {
        Answer answer = new Answer();
        call("scanCode", answer);
        // scanCode starts the scanner for a result with QrScanner.REQUEST_CODE; receiveResult
        // feeds the reply back through that same request.
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(QrScanner.REQUEST_CODE, scan.requestCode);
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra(QrScanner.RESULT, "https://m.example.com/p/1"));
        assertEquals(Map.of("code", CodeInfo.SUC.getCode(), "result", "https://m.example.com/p/1"), answer.map());

        call("scanCode", answer);
        // A cancel carries no data Intent, and the answer is ERR.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(CodeInfo.ERR.getCode(), answer.map().get("code"));
    }

    @Test
    public void openLiveStartsTheRoom() throws Exception {
        Answer answer = new Answer();
        call("openLive", "", answer);
        // An empty URL starts no activity; the answer to that call is not checked.
        assertNull(shadowOf(activity).getNextStartedActivity());
        call("openLive", "rtmp://live.example.com/room/7", answer);
        Intent room = shadowOf(activity).getNextStartedActivity();
        assertEquals(TCAudienceActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("rtmp://live.example.com/room/7", room.getStringExtra("play_url"));
        // The success answer carries only the code.
        assertEquals(Map.of("code", CodeInfo.SUC.getCode()), answer.map());
    }

    @Test
    public void saveTokenFetchesTheUserAndOpensTheLiveRoom() throws Exception {
        // The short token comes first and the long token second, as the SPUtils checks here and in
        // the next test read them.
        String[] tokens = server.issueTokens(42);
        Tools.rtmp = "rtmp://live.example.com/room/7";
        // With Tools.rtmp set and "live" as the last string, saveToken is expected to open the
        // live room for a result with that URL.
        call("saveToken", tokens[0], tokens[1], "d41d8cd98f00b204", "live", new Answer());
        assertEquals(tokens[0], SPUtils.init().getString("shortToken"));
        assertEquals("rtmp://live.example.com/room/7",
                shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("play_url"));
        // The user fetch and the sys-data fetch finish off the test thread, so the test polls
        // until both the nickname and linkMan are filled.
        await(() -> !Tools.linkMan.isEmpty() && !SPUtils.init().getString("mNickname").isEmpty());
        assertEquals("42", SPUtils.init().getString("mUserId"));
        // "用户" means "user"; the nickname is expected to end with the last four digits of user
        // 42's phone.
        assertEquals("用户1234", SPUtils.init().getString("mNickname"));
        assertEquals("400-800-1234", Tools.linkMan);
    }

    @Test
    public void refreshTokenSavesTheNewPairOrClearsThemOn401() throws Exception {
        String[] tokens = server.issueTokens(42);
        Answer answer = new Answer();
        call("saveToken", tokens[0], tokens[1], "d41d8cd98f00b204", "", answer);
        // Waits for the user fetch saveToken started, then clears mUserId so the later await
        // proves the refresh fetches the user again.
        await(() -> SPUtils.init().getString("mUserId").equals("42"));
        SPUtils.init().putString("mUserId", "");
        // refreshToken answers through the Answer given to saveToken, which is why the new pair is
        // read from answer.
        Tools.refreshToken();
        Map<String, Object> fresh = answer.map();
        // The refreshed short token must differ from the issued one, and the stored long token
        // must equal the answered one.
        assertNotEquals(tokens[0], fresh.get("shortToken"));
        assertEquals(fresh.get("longToken"), SPUtils.init().getString("longToken"));
        // The device number given to saveToken stays stored through the refresh.
        assertEquals("d41d8cd98f00b204", SPUtils.init().getString("md5DeviceNo"));
        await(() -> SPUtils.init().getString("mUserId").equals("42"));

        SPUtils.init().putString("longToken", tokens[1]); // replaced by the refresh: the server no longer knows it
        // Refreshing with the retired long token is expected to get a 401, after which the answer
        // holds both tokens empty and the stored short token is cleared.
        Tools.refreshToken();
        // Waits for this answer's second value, which arrives off the test thread.
        await(() -> answer.values.size() == 2);
        assertEquals(Map.of("longToken", "", "shortToken", ""), answer.map());
        assertEquals("", SPUtils.init().getString("shortToken"));
    }
}
