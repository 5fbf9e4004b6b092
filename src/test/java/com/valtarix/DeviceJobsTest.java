/*
 * Robolectric tests that call the `tools` module through the page as its script would, one device
 * job per test, and check the answer map, the intent the activity starts or the system state that
 * changed. Permission prompts are answered with answerPermissions, contacts come from the
 * AddressBook provider defined below, and statistics are checked in Umeng's local database.
 * Answers are read with Answer.map(), which returns the latest value once any has arrived, so one
 * Answer can be reused across calls.
 */
package com.valtarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.service.UMGlobalContext;
import com.valtarix.entity.CodeInfo;
import com.valtarix.util.FileUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

public class DeviceJobsTest extends PageTest {

    @Test
    public void checkPermissionAnswersWhatTheUserChose() throws Exception {
        Answer granted = new Answer();
        // Two permissions in one comma-joined string; granting both must give SUC.
        call("checkPermission", Manifest.permission.CAMERA + "," + Manifest.permission.READ_CONTACTS, granted);
        answerPermissions(true);
        assertEquals(CodeInfo.SUC.getCode(), granted.map().get("code"));

        Answer denied = new Answer();
        call("checkPermission", Manifest.permission.ACCESS_FINE_LOCATION, denied);
        // A refusal gives ERR_PERMISSION, with that code's info text under the error key.
        answerPermissions(false);
        assertEquals(CodeInfo.ERR_PERMISSION.getCode(), denied.map().get("code"));
        assertEquals(CodeInfo.ERR_PERMISSION.getInfo(), denied.map().get("error"));
    }

    @Test
    public void openSdPermissionsAsksForStorage() throws Exception {
        Answer answer = new Answer();
        // answerPermissions takes the next permission request, so this also proves that
        // openSdPermissions asked for one.
        call("openSdPermissions", answer);
        answerPermissions(true);
        assertEquals(CodeInfo.SUC.getCode(), answer.map().get("code"));
    }

    @Test
    public void toPermissionSettingOpensTheAppsDetails() throws Exception {
        call("toPermissionSetting");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        // The data URI names this app's package, so the settings screen opens on this app's own
        // details page.
        assertEquals("package:com.valtarix", intent.getDataString());
    }

    @Test
    public void statusBarAndFinish() throws Exception {
        call("setDarkMode", true, true);
        int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
        // Only the two flags that setDarkMode(true, true) sets are masked out, since other bits
        // such as layout-stable may also be on.
        assertEquals(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN,
                flags & (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN));
        // The expected colour is each channel scaled by (255 - 51) / 255 = 0.8: 200 becomes 160,
        // 100 becomes 80, and 0 stays 0.
        call("setStatusBarColor", Color.rgb(200, 100, 0), 51);
        assertEquals(Color.rgb(160, 80, 0), activity.getWindow().getStatusBarColor());
        call("finish");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void setBadgeCountBroadcastsTheCount() throws Exception {
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new android.content.pm.ActivityInfo();
        launcher.activityInfo.packageName = "launcher";
        launcher.activityInfo.name = "launcher.BadgeReceiver";
        // Lets the badge action resolve to a launcher receiver in the shadow package manager.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent("android.intent.action.BADGE_COUNT_UPDATE"), launcher);
        call("setBadgeCount", 7);
        List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
        // Reads the last broadcast sent, which must carry the count 7 under badge_count.
        assertEquals(7, sent.get(sent.size() - 1).getIntExtra("badge_count", -1));
    }

    @Test
    public void uninstallCockroachTakesTheGuardDown() throws Exception {
        // The guard is the default handler at this point; removing it must leave a different
        // handler in place.
        Thread.UncaughtExceptionHandler guard = Thread.getDefaultUncaughtExceptionHandler();
        call("uninstallCockroach");
        assertNotSame(guard, Thread.getDefaultUncaughtExceptionHandler());
    }

    @Test
    public void getAllContactsReadsTheAddressBook() throws Exception {
        // Registers AddressBook under the contacts authority so that contact queries reach it.
        Robolectric.buildContentProvider(AddressBook.class).create("com.android.contacts");
        Answer answer = new Answer();
        call("getAllContacts", answer);
        // getAllContacts answers with the list itself, not a code map, so values is read directly
        // without map() and without waiting; the answer must be there when call returns.
        List<?> contacts = (List<?>) answer.values.get(0);
        // The provider returns 138-0000 0001 for contact 1; the expected 13800000001 shows that
        // dashes and spaces are removed.
        assertEquals(Map.of("name", "Ann", "phone", "13800000001", "note", "nick1"), contacts.get(0));
        assertEquals(Map.of("name", "Bob", "phone", "13800000002", "note", "nick2"), contacts.get(1));
    }

    @Test
    public void callPhoneDialsOrRefusesAnEmptyNumber() throws Exception {
        Answer answer = new Answer();
        call("callPhone", "10086", answer);
        assertEquals(CodeInfo.SUC.getCode(), answer.map().get("code"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        assertEquals("tel:10086", intent.getDataString());
        // The same Answer is reused, and map() returns the newest value.
        call("callPhone", "", answer);
        assertEquals(CodeInfo.ERR.getCode(), answer.map().get("code"));
        assertEquals("号码不能为空", answer.map().get("error"));
    }

    @Test
    public void weexCacheSizeAndClear() throws Exception {
        // The js folder under the app's external files directory stands for the Weex cache.
        File js = new File(FileUtils.getDownLoadPath("js"));
        new File(js, "pages/home").mkdirs();
        Files.write(new File(js, "index.js").toPath(), new byte[100]);
        Files.write(new File(js, "pages/home/home.js").toPath(), new byte[23]);
        Answer size = new Answer();
        call("getWeexCacheSize", size);
        // 100 + 23 = 123 bytes; the nested file counts and folders add nothing.
        assertEquals(123L, size.map().get("result"));
        call("clearWeexCache");
        call("getWeexCacheSize", size);
        assertEquals(0L, size.map().get("result"));
    }

    @Test
    public void statisticsReachUmeng() throws Exception {
        call("onPageStart", "home");
        call("collectEvent", "order_paid");
        call("reportError", "page failed");
        call("onPageEnd", "home");
        MobclickAgent.onPause(activity); // the page leaves: Umeng stores what it collected
        // Polls for up to ten seconds until the order_paid event appears in Umeng's ua.db.
        await(() -> {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(UMGlobalContext.getAppContext()
                    .getDatabasePath("ua.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
            // Counts rows in the __et table whose __e column equals the event name.
            return DatabaseUtils.queryNumEntries(db, "__et", "__e = ?", new String[]{"order_paid"}) > 0;
        });
    }

    @Test
    public void deviceNetworkAndBrowser() throws Exception {
        Answer answer = new Answer();
        call("getDeviceNo", answer);
        assertEquals(CodeInfo.SUC.getCode(), answer.map().get("code"));
        // The default shadow network is active and connected, so the first answer is true.
        call("networkIsConnected", answer);
        assertEquals(true, answer.map().get("result"));
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removing the active network makes the answer false.
        shadowOf(manager).setActiveNetworkInfo(null);
        call("networkIsConnected", answer);
        assertEquals(false, answer.map().get("result"));
        // The URL must open in a VIEW intent with the same data string.
        call("browserUrl", "https://example.com/help");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/help", intent.getDataString());
    }

    /** The phone's address book: two contacts, each with a phone and a nickname. */
    public static class AddressBook extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The contacts path lists two contacts, with ids 1 and 2; any other path is a lookup
            // for one contact.
            if (uri.getPath().equals("/contacts")) {
                MatrixCursor contacts = new MatrixCursor(new String[]{"_id", "display_name"});
                contacts.addRow(new Object[]{1, "Ann"});
                contacts.addRow(new Object[]{2, "Bob"});
                return contacts;
            }
            // The id comes from the first selection argument, or else from the text after '=' in
            // selection; with no '=', indexOf gives -1 and the whole selection is used.
            String id = args != null ? args[0] : selection.substring(selection.indexOf('=') + 1);
            MatrixCursor data = new MatrixCursor(new String[]{"_id", "data1"});
            // Paths ending in phones give a formatted number and others give a nickname: id 2
            // yields 138-0000 0002 or nick2.
            data.addRow(new Object[]{id, uri.getPath().endsWith("phones") ? "138-0000 000" + id : "nick" + id});
            return data;
        }

        @Override
        public String getType(Uri uri) {
            // Only queries matter here; type lookups and writes return null or 0.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
