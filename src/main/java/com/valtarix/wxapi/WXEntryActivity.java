/*
 * Receives WeChat's replies: onCreate hands the launching intent to WXApplication.wxApi, which
 * calls onResp, and onResp answers the static jsCallback once and closes the activity. The
 * callback must be stored before WeChat replies; a reply with none stored only closes the screen.
 */
package com.valtarix.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.taobao.weex.bridge.JSCallback;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.valtarix.WXApplication;
import com.valtarix.entity.CodeInfo;
import com.valtarix.module.Tools;

import java.util.HashMap;
import java.util.Map;

/**
 * 微信 登录 分享 小程序 的回调
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Shared by all instances, so only one request can be pending at a time.
     */
    public static JSCallback jsCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXApplication.wxApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Map<String, Object> map = new HashMap<>();
        // A failure puts the error code under the error key; a success adds the auth code for
        // login, the mini program's extMsg for a launch, and nothing more for other replies.
        boolean ok = resp.errCode == BaseResp.ErrCode.ERR_OK;
        map.put(Tools.codeKey, (ok ? CodeInfo.SUC : CodeInfo.ERR).getCode());
        if (!ok) {
            map.put(Tools.errKey, resp.errCode);
        } else if (resp instanceof SendAuth.Resp) {
            map.put(Tools.resultKey, ((SendAuth.Resp) resp).code);
        } else if (resp instanceof WXLaunchMiniProgram.Resp) {
            map.put(Tools.resultKey, ((WXLaunchMiniProgram.Resp) resp).extMsg);
        }
        if (jsCallback != null) {
            jsCallback.invoke(map);
            jsCallback = null;
        }
        finish();
    }
}
