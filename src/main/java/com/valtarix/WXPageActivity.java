/*
 * Hosts one Weex page, rendered from the URL in the launching intent's data, and answers the
 * page's pending scan and install-permission requests when their screens return. Each answer is a
 * map with a code and either a result or an error, and each callback is invoked once and then
 * cleared.
 */
package com.valtarix;

import android.content.Intent;
import android.os.Bundle;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.valtarix.entity.CodeInfo;
import com.valtarix.module.Tools;

import java.util.HashMap;
import java.util.Map;

import scanner.QrScanner;

/**
 * 承载 weex 页面 页面地址取自 intent 的 data
 */
public class WXPageActivity extends BaseActivity {

    private WXSDKInstance mWXSDKInstance;
    /**
     * Holds at most one pending scan; a new setScanCallback replaces the earlier one.
     */
    private JSCallback scanCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWXSDKInstance = new WXSDKInstance(this);
        setContentView(mWXSDKInstance.render(getIntent().getDataString()));
    }

    public WXSDKInstance getWXSDKInstance() {
        return mWXSDKInstance;
    }

    public void setScanCallback(JSCallback scanCallback) {
        this.scanCallback = scanCallback;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Map<String, Object> map = new HashMap<>();
        if (requestCode == QrScanner.REQUEST_CODE && scanCallback != null) {
            // Only RESULT_OK together with the scanner's text counts as success; any other outcome
            // gives the cancel error.
            String text = resultCode == RESULT_OK && data != null ? data.getStringExtra(QrScanner.RESULT) : null;
            if (text != null) {
                map.put(Tools.codeKey, CodeInfo.SUC.getCode());
                map.put(Tools.resultKey, text);
            } else {
                map.put(Tools.codeKey, CodeInfo.ERR.getCode());
                map.put(Tools.errKey, "扫码已取消");
            }
            scanCallback.invoke(map);
            // Cleared so that a later result with the same code finds no callback.
            scanCallback = null;
        } else if (requestCode == Tools.INSTALL_PERMISS_CODE && Tools.installCallback != null) {
            // The answer comes from the install permission itself, read on return, not from
            // resultCode.
            boolean granted = getPackageManager().canRequestPackageInstalls();
            map.put(Tools.codeKey, (granted ? CodeInfo.SUC : CodeInfo.ERR).getCode());
            Tools.installCallback.invoke(map);
            Tools.installCallback = null;
        }
    }
}
