/*
 * Answers WeChat pay replies through its own static jsCallback, which hides the parent's so that
 * pay replies and other replies stay apart; onCreate is inherited, and every map carries errCode
 * and errStr whatever the outcome.
 */
package com.valtarix.wxapi;

import com.taobao.weex.bridge.JSCallback;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.valtarix.entity.CodeInfo;
import com.valtarix.module.Tools;

import java.util.HashMap;
import java.util.Map;

/**
 * 微信支付的回调
 */
public class WXPayEntryActivity extends WXEntryActivity {

    public static JSCallback jsCallback;

    @Override
    public void onResp(BaseResp resp) {
        Map<String, Object> map = new HashMap<>();
        map.put(Tools.codeKey, (resp.errCode == BaseResp.ErrCode.ERR_OK ? CodeInfo.SUC : CodeInfo.ERR).getCode());
        map.put(Tools.resultKey, resp.errCode);
        map.put(Tools.errKey, resp.errStr);
        if (jsCallback != null) {
            jsCallback.invoke(map);
            jsCallback = null;
        }
        finish();
    }
}
