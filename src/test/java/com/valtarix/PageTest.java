/*
 * Shared base for the page tests: before each test Robolectric builds and sets up a
 * WXPageActivity, and call() invokes a `tools` method through that page's Weex instance.
 * answerPermissions plays the user's reply to the permission prompt, await polls a condition while
 * running main-thread work, and Answer records every value a callback gets.
 */
package com.valtarix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.taobao.weex.bridge.JSCallback;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** The started app with its page; call() plays the page's script on the `tools` module. */
@RunWith(RobolectricTestRunner.class)
public abstract class PageTest {

    /**
     * The extra under which Android's permission request intent lists the names of the permissions
     * asked for.
     */
    private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";

    protected WXPageActivity activity;

    @Before
    public void startPage() {
        activity = Robolectric.buildActivity(WXPageActivity.class).setup().get();
    }

    protected void call(String method, Object... args) throws Exception {
        activity.getWXSDKInstance().callModule("tools", method, args);
    }

    /** The user answers the page's last permission request. */
    protected void answerPermissions(boolean grant) {
        // The permission prompt is started for result; this takes the next such intent and fails
        // if none was started.
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        String[] names = asked.getStringArrayExtra(NAMES);
        int[] results = new int[names.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // Granting in the shadow application makes later checkSelfPermission calls see these
        // permissions as held.
        if (grant) {
            shadowOf(activity.getApplication()).grantPermissions(names);
        }
        // Delivers the reply for that request, with the names and a result for each, which the
        // activity turns into onRequestPermissionsResult.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK,
                new Intent().putExtra(NAMES, names).putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    protected static void await(BooleanSupplier condition) {
        // Ten-second limit; past it the assertion fails with the message timed out.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs posted main-thread work on each pass, and yield gives background threads such
            // as a download a turn.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
    }

    /** The page script's callback: keeps what each call hands it. */
    protected static class Answer implements JSCallback {
        /**
         * A thread-safe list, because callbacks may be invoked from background threads.
         */
        final List<Object> values = new CopyOnWriteArrayList<>();

        @Override
        public void invoke(Object data) {
            values.add(data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            values.add(data);
        }

        @SuppressWarnings("unchecked")
        Map<String, Object> map() {
            // Waits only for the first value; after that it returns the newest value at once and
            // does not wait for a later call's answer.
            await(() -> !values.isEmpty());
            return (Map<String, Object>) values.get(values.size() - 1);
        }
    }
}
