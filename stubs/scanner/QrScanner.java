// Stand-in for the QR scanner (the camera is a device): start() asks a scanner activity for a
// result; its text comes back to the activity's onActivityResult under RESULT.
package scanner;

import android.app.Activity;
import android.content.Intent;

public class QrScanner {

    public static final int REQUEST_CODE = 0x0000c0de;
    public static final String RESULT = "SCAN_RESULT";

    private final Activity mActivity;

    public QrScanner(Activity activity) {
        mActivity = activity;
    }

    public void start() {
        mActivity.startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), REQUEST_CODE);
    }
}
