// Stand-in for RxPermissions: request(...) asks the activity for the permissions that are not
// granted yet and emits whether all of them are granted.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;

import com.valtarix.BaseActivity;

import io.reactivex.Observable;

public class RxPermissions {

    private final Activity mActivity;

    public RxPermissions(Activity activity) {
        mActivity = activity;
    }

    public Observable<Boolean> request(String... permissions) {
        // Any Activity other than BaseActivity throws ClassCastException here, unlike the library.
        return Observable.create(emitter ->
                ((BaseActivity) mActivity).requestAppPermissions(permissions, emitter::onNext));
    }
}
