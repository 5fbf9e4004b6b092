package com.valtarix;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;

/** The app as Robolectric starts it: the push SDK's services are bound by name, unbound once, whenever its threads ask. */
public class TestWXApplication extends WXApplication {

    @Override
    public boolean bindService(Intent service, ServiceConnection conn, int flags) {
        // Every bind connects as component "service" with a null binder.
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, "service"), null);
        // Unbinding then does not call onServiceDisconnected, so the connection is dropped only
        // once.
        shadowOf(this).setUnbindServiceCallsOnServiceDisconnected(false);
        return super.bindService(service, conn, flags);
    }
}
