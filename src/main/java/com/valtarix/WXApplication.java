/*
 * Sets the app up at start: it keeps itself in a static field, registers the `tools` Weex module,
 * creates and registers the WeChat API object, installs a guard that keeps uncaught exceptions
 * from ending the app, then initialises Umeng analytics and push. Incoming pushes are queued in
 * Tools.pushList and passed on through Tools.callbackPush. The static fields are shared with the
 * rest of the app, so the utilities that read instance and the WeChat entry activities that use
 * wxApi need onCreate to have run.
 */
package com.valtarix;

import android.app.Application;
import android.content.Context;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;
import com.valtarix.module.Tools;
import com.valtarix.util.LogUtils;
import com.wanjian.cockroach.Cockroach;

public class WXApplication extends Application {

    /**
     * 微信开放平台 与 友盟 为本应用登记的 appId appKey 发布前填入
     */
    public static String wxAppId = "WX_APP_ID";
    public static final String umengAppKey = "UMENG_APP_KEY";
    public static final String umengMessageSecret = "UMENG_MESSAGE_SECRET";

    public static WXApplication instance;
    public static IWXAPI wxApi;
    public static JSCallback pushCallback;
    public static String pushAlias;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The module is found by this name, so registration has to happen before any page calls
        // `tools`.
        WXSDKEngine.registerModule("tools", Tools.class);

        wxApi = WXAPIFactory.createWXAPI(this, wxAppId, true);
        wxApi.registerApp(wxAppId);

        // 主线程 及 其它线程 未捕获的异常 不退出应用 上报友盟
        Cockroach.install((thread, throwable) -> {
            LogUtils.d(thread.getName() + ": " + throwable);
            MobclickAgent.reportError(this, throwable);
        });

        UMConfigure.init(this, umengAppKey, "valtarix", UMConfigure.DEVICE_TYPE_PHONE, umengMessageSecret);
        // In manual mode Umeng records pages only through explicit page start and end calls, such
        // as the page script's onPageStart and onPageEnd.
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.MANUAL);
        PushAgent pushAgent = PushAgent.getInstance(this);
        // 收到的推送 先放入 pushList 页面 regPush 之后回传
        pushAgent.setMessageHandler(new UmengMessageHandler() {
            @Override
            public void handleMessage(Context context, UMessage uMessage) {
                super.handleMessage(context, uMessage);
                // The message is stored as the string form of its raw payload.
                Tools.pushList.add(uMessage.getRaw().toString());
                Tools.callbackPush();
            }
        });
        pushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                // The device token is only logged here, not stored.
                LogUtils.d("push token " + deviceToken);
            }

            @Override
            public void onFailure(String s, String s1) {
                LogUtils.d("push register " + s + " " + s1);
            }
        });
    }
}
