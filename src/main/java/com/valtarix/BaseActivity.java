/*
 * Turns Android's permission request into a callback: requestAppPermissions asks only for
 * permissions not yet held and files the callback under a new request code, and
 * onRequestPermissionsResult finds it by that code, removes it and reports whether every asked
 * permission was granted.
 */
package com.valtarix;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends Activity {

    public interface PermissionCallback {
        void onResult(boolean granted);
    }

    /**
     * Pending callbacks keyed by request code; an entry lives from the request until its answer
     * arrives.
     */
    private final SparseArray<PermissionCallback> permissionCallbacks = new SparseArray<>();
    private int nextRequestCode = 1;

    /**
     * 申请还没有的权限 用户答复后回调 全部允许时 granted 为 true
     */
    public void requestAppPermissions(String[] permissions, PermissionCallback callback) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // When every permission is already held, the callback runs at once and no dialog is shown.
        if (missing.isEmpty()) {
            callback.onResult(true);
            return;
        }
        // Codes count up from 1, so two requests in flight keep separate callbacks.
        int requestCode = nextRequestCode++;
        permissionCallbacks.put(requestCode, callback);
        requestPermissions(missing.toArray(new String[0]), requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionCallback callback = permissionCallbacks.get(requestCode);
        // A code this activity did not issue, or one already answered, is ignored.
        if (callback == null) {
            return;
        }
        permissionCallbacks.remove(requestCode);
        // An empty result array counts as refused; results GRANTED and DENIED give false, and two
        // GRANTED give true.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        callback.onResult(granted);
    }
}
