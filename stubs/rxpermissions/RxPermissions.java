// Stand-in for RxPermissions: request(...) asks the activity for the permissions that are not
// granted yet and emits whether all of them are granted.
package rxpermissions;

import android.app.Activity;

import com.valtarix.BaseActivity;

import disposables.Disposable;
import functions.Consumer;

public class RxPermissions {

    private final Activity mActivity;

    public RxPermissions(Activity activity) {
        mActivity = activity;
    }

    public Request request(String... permissions) {
        return new Request(permissions);
    }

    public class Request {

        private final String[] mPermissions;

        Request(String[] permissions) {
            mPermissions = permissions;
        }

        public Disposable subscribe(Consumer<Boolean> consumer) {
            boolean[] disposed = {false};
            ((BaseActivity) mActivity).requestAppPermissions(mPermissions, granted -> {
                if (!disposed[0]) {
                    try {
                        consumer.accept(granted);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            });
            return () -> disposed[0] = true;
        }
    }
}
