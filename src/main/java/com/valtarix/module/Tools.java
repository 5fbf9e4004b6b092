/*
 * Exposes native Android features to the JavaScript pages of a Weex instance: app version, runtime
 * permissions, analytics, status bar, APK download and install, WeChat and Alipay share, login and
 * payment, contacts, push aliases, one-shot location, cache handling, QR scanning, live playback
 * and token storage. Many of the bridged methods answer through a JSCallback with a map holding
 * codeKey, plus resultKey or errKey as needed. Callbacks that must outlive a call are kept in
 * static fields, here or on other classes, so they survive after this module instance returns. The
 * permission-based methods share one lazily built RxPermissions and a CompositeDisposable that
 * each grant result clears. Tokens saved by saveToken feed the request helpers, and refreshToken
 * swaps the long-lived token for a new pair and then re-fetches user info and the service phone.
 */
package com.valtarix.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.allen.android.lib.PermissionUtils;
import com.amap.api.location.AMapLocation;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.qcloud.xiaozhibo.audience.TCAudienceActivity;
import com.tencent.qcloud.xiaozhibo.common.net.TCHTTPMgr;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;
import com.umeng.socialize.media.UMWeb;
import com.jaeger.library.StatusBarUtil;
import com.wanjian.cockroach.Cockroach;
import com.valtarix.BaseActivity;
import com.valtarix.WXApplication;
import com.valtarix.WXPageActivity;
import com.valtarix.entity.CodeInfo;
import com.valtarix.entity.ConstantPermissions;
import com.valtarix.entity.LocationResult;
import com.valtarix.module.interfaces.ITools;
import com.valtarix.util.DownloadApkUtils;
import com.valtarix.util.FileUtils;
import com.valtarix.util.LocationUtils;
import com.valtarix.util.LogUtils;
import com.valtarix.util.Network;
import com.valtarix.util.SPUtils;
import com.valtarix.util.StatusUtils;
import com.valtarix.wxapi.WXEntryActivity;
import com.valtarix.wxapi.WXPayEntryActivity;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Consumer;

import scanner.QrScanner;

import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONException;
import org.json.JSONObject;

public class Tools extends WXModule implements ITools {

    /**
     * Request code that installPermiss passes when opening the unknown-sources settings screen, so
     * a result handler can match the return to that request.
     */
    public static final int INSTALL_PERMISS_CODE = 1954;

    /**
     * Key under which every response map carries a CodeInfo code; errKey holds a readable message
     * and resultKey the payload.
     */
    public static final String codeKey = "code";
    public static final String errKey = "error";
    public static final String resultKey = "result";

    /**
     * Built on first use by checkPermission, updateApp or startOnceLocationWithReGeocode, and only
     * when the context is an Activity; it is then reused for later requests on this module.
     */
    private RxPermissions rxPermissions;
    /**
     * Created by addDisposable and nulled by releaseCompositeDisposable; clearing it disposes
     * every subscription still inside, so one finished permission request also ends any other
     * request started through this module.
     */
    private CompositeDisposable mCompositeDisposable;

    /**
     * Single cached share object, static so it is shared across module instances; getUMWeb
     * replaces it whenever the link changes.
     */
    private static UMWeb mUMWeb;
    private static String mWebUrl;
    /**
     * Push payloads queued until WXApplication.pushCallback exists; callbackPush drains and
     * empties it.
     */
    public static List<Object> pushList = new ArrayList<>(1);
    /**
     * Set by registPage and kept after the registering call returns.
     */
    public static JSCallback pageCallback;
    /**
     * Set by registLoginEvent.
     */
    public static JSCallback loginEventCallback;
    /**
     * Overwritten with the new short-lived token each time refreshToken succeeds.
     */
    public static String token = "6666-8888";
    /**
     * Set by installPermiss only when it redirects to the settings screen.
     */
    public static JSCallback installCallback = null;
    public static JSCallback commandJSCallback = null;
    /**
     * Last stream address passed to openLive; saveToken reuses it for the "live" style, and it
     * stays null until openLive runs with a non-empty address.
     */
    public static String rtmp = null;
    /**
     * Assigned in saveToken; refreshToken calls it with invokeAndKeepAlive so it can fire on every
     * refresh.
     */
    public static JSCallback saveTokenJSCallback = null;
    /**
     * Prefix for the user-info, system-data and token-refresh requests below.
     */
    public static String baseUrl = "https://m.app.example/api/v1";

    /**
     * Service phone filled asynchronously by getLinkMan when the response code is 0; it stays
     * empty until then.
     */
    public static String linkMan = "";

    /**
     * add RxJava Disposable ,cancel request on android
     */
    private void addDisposable(Disposable d) {
        // Lazy creation matters because releaseCompositeDisposable nulls the field, so the next
        // add after a release needs a fresh container.
        if (mCompositeDisposable == null) {
            mCompositeDisposable = new CompositeDisposable();
        }
        mCompositeDisposable.add(d);
    }

    /**
     * 释放 订阅
     */
    private void releaseCompositeDisposable() {
        if (mCompositeDisposable != null) {
            mCompositeDisposable.clear();
            mCompositeDisposable = null;
        }
    }

    /**
     * Reuses the cached object when the link equals the previous one and builds a new one
     * otherwise. Example: sharing link A twice returns the same object with its title, description
     * and thumb overwritten by the caller, while a later link B replaces the cache.
     */
    private static UMWeb getUMWeb(String webUrl) {
        if (mUMWeb == null) {
            mWebUrl = webUrl;
            mUMWeb = new UMWeb(webUrl);
            return mUMWeb;
        }

        if (!webUrl.equals(mWebUrl)) {
            mWebUrl = webUrl;
            mUMWeb = new UMWeb(webUrl);
        }
        return mUMWeb;
    }

    /**
     * @return 是否有上下文  有上下文 代表是Activity 可以触发权限请求等
     */
    private boolean isActivity() {
        // Callers must check this before getActivity, whose cast throws ClassCastException for a
        // non-Activity context.
        if (mWXSDKInstance.getContext() instanceof Activity) {
            return true;
        }
        return false;
    }

    private Activity getActivity() {
        return (Activity) mWXSDKInstance.getContext();
    }


    /**
     * Passes the JS callback through, so DownloadApkUtils reports the download outcome itself.
     */
    private void downLoadApk(final String apkUrl, String version, final JSCallback callback) {
        DownloadApkUtils.downLoadApk(apkUrl, version, callback);
    }

    /**
     * 获取版本信息
     *
     * @return versionCode versionName
     */
    private PackageInfo getVersionInfo() {
        // Returns null when the package lookup fails; callers read only the version fields.
        PackageInfo packageInfo = null;
        try {
            packageInfo = mWXSDKInstance.getContext().getPackageManager()
                    .getPackageInfo(mWXSDKInstance.getContext().getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo;
    }

    /**
     * 获取当前 android app 版本号 int型数
     */
    @JSMethod
    @Override
    public void getVersion(JSCallback callback) {
        Map<String, Object> map = new HashMap<>();
        // Default reported with an ERR code when lookup fails; for example, a null PackageInfo
        // produces code ERR with result 1.
        int versionCode = 1;
        PackageInfo info = getVersionInfo();
        if (info != null) {
            versionCode = info.versionCode;
            map.put(codeKey, CodeInfo.SUC.getCode());
        } else {
            map.put(codeKey, CodeInfo.ERR.getCode());
        }
        map.put(resultKey, versionCode);
        callback.invoke(map);
    }

    /**
     * 获取当前 android app 版本名称 字符型
     */
    @JSMethod
    @Override
    public void getAppVersion(JSCallback callback) {
        Map<String, Object> map = new HashMap<>();
        // Empty name is returned alongside ERR when the package info is missing.
        String versionName = "";
        PackageInfo info = getVersionInfo();
        if (info != null) {
            versionName = info.versionName;
            map.put(codeKey, CodeInfo.SUC.getCode());
        } else {
            map.put(codeKey, CodeInfo.ERR.getCode());
        }
        map.put(resultKey, versionName);
        callback.invoke(map);
    }

    /**
     * 处理权限请求
     *
     * @param value    权限  多个权限时用逗号分隔 不可以加空格  "aa,bb"
     */

    @JSMethod
    @Override
    public void checkPermission(String value, final JSCallback callback) {
        final Map<String, Object> map = new HashMap<>();
        // Split on commas only, with no trimming: "a, b" yields " b" with a leading space, which
        // will not match a permission name.
        String[] str = value.split(",");
        if (rxPermissions == null) {
            // Without an Activity, RxPermissions cannot be built, so the call fails at once with
            // ERR and no request is made.
            if (isActivity()) {
                rxPermissions = new RxPermissions(getActivity());
            } else {
                map.put(codeKey, CodeInfo.ERR.getCode());
                map.put(errKey, "上下文不正确");
                callback.invoke(map);
                return;
            }
        }
        // RxPermissions emits true only when every requested permission is granted; one denial
        // gives ERR_PERMISSION.
        addDisposable(rxPermissions.request(str)
                .subscribe(new Consumer<Boolean>() {

                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            map.put(codeKey, CodeInfo.SUC.getCode());
                            callback.invoke(map);
                        } else {
                            map.put(codeKey, CodeInfo.ERR_PERMISSION.getCode());
                            map.put(errKey, CodeInfo.ERR_PERMISSION.getInfo());
                            callback.invoke(map);
                        }
                        // Disposes the finished subscription and drops the container, so the next
                        // request starts with a new one.
                        releaseCompositeDisposable();
                    }
                }));
    }

    /**
     * 去手机对应的权限开启页面
     */

    @JSMethod
    @Override
    public void toPermissionSetting() {
        // Opens this app's permission settings; reflection errors from the helper are only printed
        // and JS gets no reply.
        try {
            PermissionUtils.toPermissionSetting(getActivity());
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    // ================= 友盟 统计 start =======================

    @JSMethod
    @Override
    public void onPageStart(String page) {
        // Expected to be paired with onPageEnd under the same page name so the analytics library
        // can time the page.
        MobclickAgent.onPageStart(page);
    }

    @JSMethod
    @Override
    public void onPageEnd(String page) {
        MobclickAgent.onPageEnd(page);
    }

    /**
     * 手动上报一次自定义事件
     *
     * @param s 事件id
     */
    @JSMethod
    @Override
    public void collectEvent(String s) {
        // Sends one custom event with the given id, using the instance context.
        MobclickAgent.onEvent(mWXSDKInstance.getContext(), s);
    }

    @JSMethod
    @Override
    public void reportError(String error) {
        // Wraps the JS message in a Throwable so the analytics error report can accept it; the
        // stack trace points at this bridge, not at the script.
        MobclickAgent.reportError(mWXSDKInstance.getContext(), new Throwable(error));
    }

    // ================= 友盟 统计 end =======================

    /**
     * @param isUserColorBg 是否修改状态栏颜色
     * @param isDark        是否是 深色 状态栏
     */
    @JSMethod
    @Override
    public void setDarkMode(boolean isUserColorBg, boolean isDark) {
        // Ignored silently when the context is not an Activity.
        if (isActivity()) {
            StatusUtils.setDarkMode(getActivity(), isUserColorBg, isDark);
        }
    }

    /**
     * 有些时候 在调用js 后 需要 界面回退
     */
    @JSMethod
    @Override
    public void finish() {
        // Closes the hosting Activity so JS can navigate back after an action.
        if (isActivity()) {
            getActivity().finish();
        }
    }

    /**
     * 下载安装应用
     *
     * @param url        下载地址
     * @param version    版本号
     */
    @JSMethod
    @Override
    public void updateApp(String url, String version, final JSCallback jsCallback) {
        final Map<String, Object> map = new HashMap<>();
        // Same context guard as checkPermission; the shared RxPermissions is created here if no
        // earlier call did.
        if (rxPermissions == null) {
            if (isActivity()) {
                rxPermissions = new RxPermissions(getActivity());
            } else {
                map.put(codeKey, CodeInfo.ERR.getCode());
                map.put(errKey, "上下文不正确");
                jsCallback.invoke(map);
                return;
            }
        }
        // From Android O the app-start permissions are requested first and the download starts
        // only if all are granted; below O it downloads immediately.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            addDisposable(rxPermissions.request(ConstantPermissions.appStartPermissions)
                    .subscribe(new Consumer<Boolean>() {

                        @Override
                        public void accept(Boolean aBoolean) throws Exception {
                            if (aBoolean) {
                                downLoadApk(url, version, jsCallback);
                            } else {
                                map.put(codeKey, CodeInfo.ERR_PERMISSION.getCode());
                                map.put(errKey, CodeInfo.ERR_PERMISSION.getInfo());
                                jsCallback.invoke(map);
                            }
                            releaseCompositeDisposable();
                        }
                    }));

        } else {
            // Below O no permission prompt is shown before downloading.
            downLoadApk(url, version, jsCallback);
        }

    }

    /**
     * 安装应用
     *
     * @param apkPath 应用路径
     */

    @JSMethod
    @Override
    public void install(String apkPath) {

        try {

            // Any failure below, such as a missing file provider, is printed and JS gets no reply.
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            File file = new File(apkPath);
            Uri data;
            // 判断版本大于等于7.0
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // authority 为 包名 + ".fileprovider"，需与清单文件中配置的一致
                data = FileProvider.getUriForFile(mWXSDKInstance.getContext(),
                        mWXSDKInstance.getContext().getPackageName() + ".fileprovider", file);
                // 给目标应用一个临时授权
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                // Before Android N a plain file URI is handed to the installer.
                data = Uri.fromFile(file);
            }
            // This MIME type routes the intent to the system package installer.
            intent.setDataAndType(data, "application/vnd.android.package-archive");
            mWXSDKInstance.getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 如果是android o 以上 引导用户 到安装应用权限 页面
     */
    @JSMethod
    @Override
    public void installPermiss(JSCallback jsCallback) {

        // Stays false below Android O, so older devices always get SUC at once.
        boolean flag = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // True when the app may not yet install packages, which sends the user to the settings
            // screen.
            flag = !getActivity().getPackageManager().canRequestPackageInstalls();
        }
        if (flag) {
            // Stored statically because the reply can only follow the settings screen's result;
            // nothing here invokes it.
            Tools.installCallback = jsCallback;
            Uri packageURI = Uri.parse("package:" + getActivity().getPackageName());
            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
            getActivity().startActivityForResult(intent, INSTALL_PERMISS_CODE);
        } else {
            final Map<String, Object> map = new HashMap<>(1);
            map.put(codeKey, CodeInfo.SUC.getCode());
            jsCallback.invoke(map);
        }
    }


    /**
     * 角标数字
     */

    @JSMethod
    @Override
    public void setBadgeCount(int count) {
        // Shows count on the launcher icon badge through ShortcutBadger.
        ShortcutBadger.applyCount(mWXSDKInstance.getContext(), count);
    }

    @JSMethod
    @Override
    public void uninstallCockroach() {
        try {
            // Removes the crash-catching handler; any failure while removing it is printed.
            Cockroach.uninstall();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 分享到微信小程序
     *
     * @param miniprogramType 正式版:0，测试版:1，体验版:2
     */

    @JSMethod
    @Override
    public void shareWxMin(String webPageUrl, String thumb, String title, String description, String path, String userName,
                           final JSCallback callback, Integer miniprogramType) {
        // Null or 0 leaves Config untouched, 2 selects preview and 1 selects test, and other
        // values are ignored. Config is static and nothing here resets it, so after a call with 2
        // a later call with 0 still uses preview.
        if (miniprogramType != null) {
            if (miniprogramType != 0) {
                if (miniprogramType == 2) {
                    Config.setMiniPreView();
                } else if (miniprogramType == 1) {
                    Config.setMiniTest();
                }
            }
        }



        // The callback also goes to WXEntryActivity's static field, in addition to the share
        // listener below.
        WXEntryActivity.jsCallback = callback;
        UMImage image = new UMImage(getActivity(), thumb);
        UMMin umMin = new UMMin(webPageUrl);
        umMin.setThumb(image);  //小程序消息封面图片
        umMin.setTitle(title);  //小程序消息title
        umMin.setDescription(description);//小程序消息描述
        umMin.setPath(path); //小程序页面路径
        umMin.setUserName(userName); // 小程序原始id,在微信平台查询
        // One map serves all listener outcomes; each outcome writes its own keys before invoking
        // the callback.
        final Map<String, Object> map = new HashMap<>();
        new ShareAction(getActivity())
                .withMedia(umMin).setPlatform(SHARE_MEDIA.WEIXIN)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        map.put(codeKey, CodeInfo.SUC.getCode());
                        map.put(resultKey, share_media.toString());
                        callback.invoke(map);

                        try {
                            // Frees the share API after the outcome; failures while releasing are
                            // printed and do not affect the reply already sent.
                            UMShareAPI.get(mWXSDKInstance.getContext()).release();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        map.put(codeKey, CodeInfo.ERR.getCode());
                        map.put(resultKey, share_media.toString());
                        map.put(errKey, throwable.getMessage());
                        callback.invoke(map);

                        try {
                            UMShareAPI.get(mWXSDKInstance.getContext()).release();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                        map.put(codeKey, CodeInfo.ERR.getCode());
                        map.put(resultKey, share_media.toString());
                        map.put(errKey, "用户取消了分享");
                        callback.invoke(map);

                        try {
                            UMShareAPI.get(mWXSDKInstance.getContext()).release();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).share();


    }

    /**
     * 直接调起微信支付  进行支付
     */

    @JSMethod
    @Override
    public void wxPay(String partnerId, String prepayId, String nonceStr, String sign, String timeStamp, JSCallback callback) {
        //为了方便回调 回传js
        WXPayEntryActivity.jsCallback = callback;
        // Created without an app id, then registered with WXApplication.wxAppId before the request
        // is sent.
        IWXAPI mIWXAPI = WXAPIFactory.createWXAPI(mWXSDKInstance.getContext(), null);
        mIWXAPI.registerApp(WXApplication.wxAppId);
        PayReq request = new PayReq();
        request.appId = WXApplication.wxAppId;
        request.partnerId = partnerId;
        request.prepayId = prepayId;
        // Fixed package value; partner id, prepay id, nonce, timestamp and sign all come from the
        // caller.
        request.packageValue = "Sign=WXPay";
        request.nonceStr = nonceStr;
        request.timeStamp = timeStamp;
        request.sign = sign;
        // The payment result arrives through WXPayEntryActivity's static callback, not through
        // this method.
        mIWXAPI.sendReq(request);
    }

    /**
     * Per-instance slot for the pending Alipay callback; a second aliPay call overwrites the first
     * before it returns.
     */
    private JSCallback alPayCallback = null;

    @JSMethod
    @Override
    public void aliPay(final String orderInfo, JSCallback jsCallback) {
        this.alPayCallback = jsCallback;
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // payV2 blocks until the user finishes paying, which is why it runs on its own
                // thread; true asks the SDK to show its loading indicator.
                PayTask alipay = new PayTask(getActivity());
                Map<String, String> result = alipay.payV2(orderInfo, true);

                // The result map crosses back to the handler's thread; what is set to 1 but
                // handleMessage does not check it.
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * creates this module, and messages run there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The SDK result map is passed to JS unchanged; no code or error keys are added.
            Map<String, String> map = (Map<String, String>) msg.obj;
            if (alPayCallback != null) {
                alPayCallback.invoke(map);
            }
        }
    };

    @JSMethod
    @Override
    public void getAllContacts(JSCallback callback) {

        // Reading contacts needs the contacts permission, which this method does not request;
        // checkPermission can obtain it first.
        Context context = getActivity();
        ArrayList<Map> ret = new ArrayList<>();
        Cursor phones = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        // One map per contact with keys name, phone and note; the list is returned bare, without
        // codeKey.
        while (phones.moveToNext()) {
            Map<String, String> map = new HashMap<>(3);
            // Phone._ID and the Contacts id column share the same name, so this reads the contact
            // id that the phone and nickname queries below filter on.
            String contactId = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
            String name = phones.getString(phones.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            map.put("name", name);
            // The contact id is concatenated into the selection here, while the nickname query
            // binds it as an argument.
            Cursor phone = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId, null, null);
            while (phone.moveToNext()) {
                String number = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                // Dashes and spaces are removed, e.g. "138-0000 1111" becomes "13800001111".
                number = number.replace("-", "");
                number = number.replace(" ", "");
                // Each number overwrites the previous one, so a contact with several numbers keeps
                // only the last, and one with none has no phone key.
                map.put("phone", number);
            }

            Cursor c = context.getContentResolver().query(
                    ContactsContract.Data.CONTENT_URI
                    , new String[]{ContactsContract.Contacts.Data._ID,
                            ContactsContract.Data.DATA1},
                    ContactsContract.Data.CONTACT_ID + "=?"
                            + " AND " + ContactsContract.Data.MIMETYPE + "='"
                            + ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE
                            + "'", new String[]{contactId}, null);

            // As with phone, the last nickname row wins under the note key.
            if (c.moveToFirst()) {
                do {
                    String title = c.getString(c.getColumnIndex(ContactsContract.Data.DATA1));

                    map.put("note", title);
                } while (c.moveToNext());

            }
            // The per-contact cursors are closed after the map is stored, before the outer cursor
            // moves on.
            ret.add(map);
            phone.close();
            c.close();
        }
        phones.close();

        callback.invoke(ret);
    }

    @JSMethod
    @Override
    public void setStatusBarColor(int color, int alpha) {
        // Applies the color with the given alpha to the status bar of the current Activity.
        StatusBarUtil.setColor(getActivity(), color, alpha);
    }

    @JSMethod
    @Override
    public void regPush(String param, final JSCallback jsCallback) {
        // Callback and alias are stored even when param is empty, but then no alias is added and
        // the queue is not flushed.
        WXApplication.pushCallback = jsCallback;
        WXApplication.pushAlias = param;
        if (!TextUtils.isEmpty(param)) {
            PushAgent mPushAgent = PushAgent.getInstance(getActivity());
            // Binds the alias under the type "userId"; the SDK's result is ignored.
            mPushAgent.addAlias(param, "userId", new UTrack.ICallBack() {
                @Override
                public void onMessage(boolean b, String s) {

                }
            });
            // Flushes queued payloads at once, without waiting for the alias result above.
            callbackPush();
        }
    }

    /**
     * Does nothing while WXApplication.pushCallback is null, so payloads stay queued; otherwise
     * each payload is sent in order as its own SUC map, and the queue is then emptied.
     */
    public static void callbackPush() {
        if (WXApplication.pushCallback != null) {
            for (Object obj : pushList) {
                final Map<String, Object> p = new HashMap<>(2);
                p.put(codeKey, CodeInfo.SUC.getCode());
                p.put(resultKey, obj);
                WXApplication.pushCallback.invoke(p);
            }
            pushList.clear();
        }
    }

    @JSMethod
    @Override
    public void deletePushAlias(String param, final JSCallback jsCallback) {
        // With an empty param nothing is removed and the callback is never invoked.
        if (!TextUtils.isEmpty(param)) {
            PushAgent mPushAgent = PushAgent.getInstance(getActivity());
            mPushAgent.deleteAlias(param, "userId", new UTrack.ICallBack() {
                @Override
                public void onMessage(boolean b, String s) {
                    // Forwards the SDK's two callback values to JS and logs the message.
                    final Map<String, Object> p = new HashMap<>(2);
                    p.put("b", b);
                    p.put("s", s);
                    jsCallback.invoke(p);
                    LogUtils.d(s);
                }
            });
        }
    }

    @JSMethod
    @Override
    public void callPhone(String phone, JSCallback jsCallback) {
        final Map<String, Object> map = new HashMap<>();
        // Null and empty numbers are both rejected before any intent is built.
        if (TextUtils.isEmpty(phone)) {
            map.put(codeKey, CodeInfo.ERR.getCode());
            map.put(errKey, "号码不能为空");
            jsCallback.invoke(map);
            return;
        }

        try {
            // ACTION_DIAL opens the dialer with the number filled in and places no call, so no
            // call permission is needed.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            Uri data = Uri.parse("tel:" + phone);
            intent.setData(data);
            mWXSDKInstance.getContext().startActivity(intent);
            // SUC means only that the dialer started; it says nothing about whether the user
            // called.
            map.put(codeKey, CodeInfo.SUC.getCode());
            jsCallback.invoke(map);
        } catch (Exception e) {
            map.put(codeKey, CodeInfo.ERR.getCode());
            map.put(errKey, e.getMessage());
            jsCallback.invoke(map);
        }
    }

    @JSMethod
    @Override
    public void isWechatInstalled(JSCallback jsCallback) {
        final Map<String, Object> map = new HashMap<>();
        // Installed gives SUC and not installed gives ERR; both cases carry a readable message
        // under errKey.
        if (isActivity()) {
            UMShareAPI umShareAPI = UMShareAPI.get(mWXSDKInstance.getContext());
            boolean flag = umShareAPI.isInstall(getActivity(), SHARE_MEDIA.WEIXIN);
            map.put(codeKey, (flag ? CodeInfo.SUC : CodeInfo.ERR).getCode());
            map.put(errKey, flag ? "微信已安装" : "微信未安装");
        } else {
            map.put(codeKey, CodeInfo.ERR.getCode());
            map.put(errKey, "上下文不正确");
        }
        jsCallback.invoke(map);
    }

    /**
     * uiThread = true makes Weex run this on the main thread, where the share UI is built.
     */
    @JSMethod(uiThread = true)
    @Override
    public void wechatShareWebPage(boolean isShare2Session, String title, String desc, String linkUrl, String imageUrl, final JSCallback jsCallback) {
        final Map<String, Object> map = new HashMap<>();
        if (isActivity()) {
            ShareAction shareAction = new ShareAction(getActivity());
            // The cached web object is reused for the same link, so title, description and thumb
            // must be set on every call.
            UMWeb web = Tools.getUMWeb(linkUrl);
            web.setTitle(title);//标题
            web.setDescription(desc);//描述
            UMImage umImage = new UMImage(mWXSDKInstance.getContext(), imageUrl);
            web.setThumb(umImage);
            // true shares to a WeChat chat and false to the WeChat timeline.
            shareAction.withMedia(web).setPlatform(isShare2Session ? SHARE_MEDIA.WEIXIN : SHARE_MEDIA.WEIXIN_CIRCLE)
                    .setCallback(new UMShareListener() {
                        @Override
                        public void onStart(SHARE_MEDIA share_media) {

                        }

                        @Override
                        public void onResult(SHARE_MEDIA share_media) {
                            map.put(codeKey, CodeInfo.SUC.getCode());
                            map.put(resultKey, share_media.toString());
                            jsCallback.invoke(map);

                            try {
                                UMShareAPI.get(mWXSDKInstance.getContext()).release();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                            map.put(codeKey, CodeInfo.ERR.getCode());
                            map.put(resultKey, share_media.toString());
                            map.put(errKey, throwable.getMessage());
                            jsCallback.invoke(map);

                            try {
                                UMShareAPI.get(mWXSDKInstance.getContext()).release();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onCancel(SHARE_MEDIA share_media) {
                            map.put(codeKey, CodeInfo.ERR.getCode());
                            map.put(resultKey, share_media.toString());
                            map.put(errKey, "用户取消了分享");
                            jsCallback.invoke(map);

                            try {
                                UMShareAPI.get(mWXSDKInstance.getContext()).release();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .share();
        } else {
            map.put(codeKey, CodeInfo.ERR.getCode());
            map.put(errKey, "上下文不正确");
            jsCallback.invoke(map);
        }
    }

    @JSMethod()
    @Override
    public void loginWithType(int loginType, JSCallback jsCallback) {
        final Map<String, Object> map = new HashMap<>();
        if (isActivity()) {
            // The auth result reaches JS through WXEntryActivity's static callback; this method
            // replies only on the context error.
            WXEntryActivity.jsCallback = jsCallback;
            final SendAuth.Req req = new SendAuth.Req();
            // snsapi_userinfo asks for access to the user's profile, not just the openid.
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo_test";
            WXApplication.wxApi.sendReq(req);
        } else {
            map.put(codeKey, CodeInfo.ERR.getCode());
            map.put(errKey, "上下文不正确");
            jsCallback.invoke(map);
        }
    }

    @JSMethod
    @Override
    public void miniPayWithUserName(String userName, String path, int miniprogramType, JSCallback callback) {
        WXEntryActivity.jsCallback = callback;
        // Unlike wxPay, the API is created with the app id already set.
        IWXAPI api = WXAPIFactory.createWXAPI(mWXSDKInstance.getContext(), WXApplication.wxAppId);
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = userName; // 填小程序原始id
        req.path = path;                  //拉起小程序页面的可带参路径，不填默认拉起小程序首页，对于小游戏，可以只传入 query 部分，来实现传参效果，如：传入 "?foo=bar"。
        // Passed through unchanged; the share method's doc comment lists 0, 1 and 2 as release,
        // test and preview.
        req.miniprogramType = miniprogramType;// 可选打开 开发版，体验版和正式版
        api.sendReq(req);
    }


    /**
     * 定位
     *
     * @param isReGeocode 是否逆地址
     */
    @JSMethod
    @Override
    public void startOnceLocationWithReGeocode(boolean isReGeocode, JSCallback jsCallback) {
        final Map<String, Object> map = new HashMap<>();
        if (rxPermissions == null) {
            if (isActivity()) {
                rxPermissions = new RxPermissions(getActivity());
            } else {
                map.put(codeKey, CodeInfo.ERR.getCode());
                map.put(errKey, "上下文不正确");
                jsCallback.invoke(map);
                return;
            }
        }
        // Location starts only if every location permission is granted; otherwise JS gets
        // ERR_PERMISSION.
        addDisposable(rxPermissions.request(ConstantPermissions.LocationPermissions)
                .subscribe(aBoolean -> {
                    if (aBoolean) {
                        LocationUtils locationUtils = new LocationUtils();
                        // One-shot fix; every outcome below sends exactly one reply and then
                        // releases the client.
                        locationUtils.startOnceLocation(mWXSDKInstance.getContext(), aMapLocation -> {
                            if (aMapLocation != null) {
                                if (aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                                    map.put(codeKey, CodeInfo.SUC.getCode());
                                    //定位成功回调信息，设置相关消息
                                    if (isReGeocode) {
                                        LocationResult locationResult = new LocationResult();
                                        LocationResult.LocationBean locationBean = new LocationResult.LocationBean();
                                        locationBean.setLat(aMapLocation.getLatitude());
                                        locationBean.setLon(aMapLocation.getLongitude());
                                        locationResult.setLocation(locationBean);
                                        LocationResult.RegeoBean regeoBean = new LocationResult.RegeoBean();
                                        regeoBean.setFormattedAddress(aMapLocation.getAddress());
                                        regeoBean.setCountry(aMapLocation.getCountry());
                                        regeoBean.setProvince(aMapLocation.getProvince());
                                        regeoBean.setCity(aMapLocation.getCity());
                                        regeoBean.setDistrict(aMapLocation.getDistrict());
                                        regeoBean.setTownship(aMapLocation.getStreet());
                                        regeoBean.setStreet(aMapLocation.getStreet());
                                        regeoBean.setAdcode(aMapLocation.getAdCode());
                                        locationResult.setRegeo(regeoBean);

                                        map.put(resultKey, JSON.toJSONString(locationResult));
                                    } else {
                                        LocationResult.LocationBean locationBean = new LocationResult.LocationBean();
                                        locationBean.setLat(aMapLocation.getLatitude());
                                        locationBean.setLon(aMapLocation.getLongitude());
                                        map.put(resultKey, JSON.toJSONString(locationBean));
                                    }
                                    // The full location object is added as JSON under "data" on
                                    // every successful fix.
                                    map.put("data", JSON.toJSONString(aMapLocation));
                                    jsCallback.invoke(map);
                                } else {
                                    map.put(codeKey, CodeInfo.ERR.getCode());
                                    // Error text includes the provider's numeric code and its
                                    // message.
                                    map.put(errKey, "错误码：" + aMapLocation.getErrorCode() + "  错误信息：" + aMapLocation.getErrorInfo());
                                    jsCallback.invoke(map);
                                }
                            } else {
                                map.put(codeKey, CodeInfo.ERR.getCode());
                                map.put(errKey, "地理位置获取失败");
                                jsCallback.invoke(map);
                            }
                            // Releases the location client after any outcome, success or not.
                            locationUtils.release();
                        });
                    } else {
                        map.put(codeKey, CodeInfo.ERR_PERMISSION.getCode());
                        map.put(errKey, CodeInfo.ERR_PERMISSION.getInfo());
                        jsCallback.invoke(map);
                    }
                    // Runs right after location starts, before its result arrives, so the location
                    // callback does not depend on this subscription.
                    releaseCompositeDisposable();
                }));
    }

    @JSMethod
    @Override
    public void clearWeexCache() {
        // Deletes the downloaded "js" folder when present; JS gets no reply.
        File file = new File(FileUtils.getDownLoadPath("js"));
        if (file.exists()) {
            FileUtils.deleteFile(file);
        }
    }

    @JSMethod
    @Override
    public void getWeexCacheSize(JSCallback jsCallback) {
        final Map<String, Object> map = new HashMap<>();
        // Stays 0 when the folder does not exist, still reported as SUC.
        long cacheLength = 0;
        File file = new File(FileUtils.getDownLoadPath("js"));
        if (file.exists()) {
            cacheLength = FileUtils.getFolderSize(file);
        }
        map.put(codeKey, CodeInfo.SUC.getCode());
        map.put(resultKey, cacheLength);
        jsCallback.invoke(map);
    }

    @JSMethod
    @Override
    public void scanCode(JSCallback jsCallback) {
        // The context must be a WXPageActivity, which keeps the callback to report the scan
        // result.
        WXPageActivity activity = (WXPageActivity) getActivity();
        activity.setScanCallback(jsCallback);
        new QrScanner(activity).start();
    }

    @JSMethod
    @Override
    public void openLive(String rtmp, JSCallback jsCallback) {
        // Empty address returns without invoking the callback.
        if (TextUtils.isEmpty(rtmp)) {
            return;
        }
        // Saved so that saveToken with style "live" can reopen the same stream.
        Tools.rtmp = rtmp;
        Activity activity = getActivity();
        Intent intent = new Intent(activity, TCAudienceActivity.class);
        intent.putExtra("play_url", rtmp);
        activity.startActivity(intent);

        Map<String, Object> map = new HashMap<>();
        // SUC is sent once the player Activity is started, not when playback begins.
        map.put(codeKey, CodeInfo.SUC.getCode());
        jsCallback.invoke(map);
    }

    @JSMethod
    @Override
    public void onCommand(JSCallback jsCallback) {
        // Only stores the callback in the static field; nothing here invokes it.
        commandJSCallback = jsCallback;
    }

    @JSMethod
    @Override
    public void saveToken(String shortLivingToken, String longLivingToken, String md5DeviceNo, String style, JSCallback saveTokenJSCallback) {
        // Null or empty values are stored as "", and all three are saved before the requests
        // below, which read shortToken from SPUtils.
        SPUtils.init().putString("shortToken", TextUtils.isEmpty(shortLivingToken) ? "" : shortLivingToken);
        SPUtils.init().putString("longToken", TextUtils.isEmpty(longLivingToken) ? "" : longLivingToken);
        SPUtils.init().putString("md5DeviceNo", TextUtils.isEmpty(md5DeviceNo) ? "" : md5DeviceNo);
        // Both requests run asynchronously and their results are written to SPUtils and linkMan,
        // not sent to JS.
        getUserInfo();
        getLinkMan();
        // The parameter hides the static field of the same name, so the Tools prefix is needed to
        // assign the static.
        Tools.saveTokenJSCallback = saveTokenJSCallback;
        if (!TextUtils.isEmpty(style) && style.equals("live")) {
            Intent intent = new Intent(getActivity(), TCAudienceActivity.class);
            intent.putExtra("play_url", rtmp);
            // Reopens the player with the last stream from openLive; a negative request code means
            // Android delivers no result for this launch.
            getActivity().startActivityForResult(intent, -104);
        }
    }

    @JSMethod
    @Override
    public void registLoginEvent(JSCallback jsCallback) {
        // Stores the callback statically; nothing in these methods invokes it.
        loginEventCallback = jsCallback;
    }

    @JSMethod
    @Override
    public void registPage(JSCallback jsCallback) {
        pageCallback = jsCallback;
    }

    @JSMethod
    @Override
    public void getDeviceNo(JSCallback jsCallback) {
        // Only a null serial gives ERR; any non-null string, including the platform's unknown
        // placeholder, is reported as success.
        String no = Build.SERIAL;
        Map<String, Object> map = new HashMap<>();
        if (no != null) {
            map.put(codeKey, CodeInfo.SUC.getCode());
            map.put(resultKey, no);
        } else {
            map.put(codeKey, CodeInfo.ERR.getCode());
        }
        jsCallback.invoke(map);
    }

    @JSMethod
    @Override
    public void browserUrl(String url) {
        Intent intent = new Intent();
        // Generic view intent, so the URL's scheme decides which app opens it.
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        getActivity().startActivity(intent);
    }

    @JSMethod
    @Override
    public void networkIsConnected(JSCallback jsCallback) {
        Map<String, Object> map = new HashMap<>();
        // Code is always SUC; the connection state is the boolean under resultKey.
        map.put(codeKey, CodeInfo.SUC.getCode());
        map.put(resultKey, Network.isConnected());
        jsCallback.invoke(map);
    }

    @JSMethod
    @Override
    public void openSdPermissions(JSCallback jsCallback) {
        // The context must be a BaseActivity; its permission helper calls back with one granted
        // flag for the whole set.
        BaseActivity activity = (BaseActivity) getActivity();
        Map map = new HashMap(2);
        activity.requestAppPermissions(ConstantPermissions.appStartPermissions, granted -> {
            if (granted) {
                map.put(codeKey, CodeInfo.SUC.getCode());
            } else {
                map.put(codeKey, CodeInfo.ERR_PERMISSION.getCode());
                map.put(errKey, CodeInfo.ERR_PERMISSION.getInfo());
            }
            jsCallback.invoke(map);
        });
    }

    private static void getUserInfo() {
        JSONObject json = new JSONObject();
        // Sends an empty JSON body, authorized with the stored short-lived token.
        TCHTTPMgr.getInstance().request(baseUrl + "/user/info", SPUtils.init().getString("shortToken"), json, new TCHTTPMgr.Callback() {
            @Override
            public void onSuccess(JSONObject data) {
                try {
                    final int code = data.getInt("code");
                    /* 获取id mAvatar mNickname */
                    if (code == 0) {
                        JSONObject msgData = data.getJSONObject("data");
                        // All reads happen before any write, so a missing field throws before
                        // SPUtils is touched and earlier values stay.
                        String mUserId = msgData.getInt("id") + "";
                        String mAvatar = msgData.getString("avatar_url");
                        String mobile = msgData.getString("mobile");
                        int qualification = msgData.getInt("qualification");
                        // Nickname uses the last four digits of the mobile number, e.g.
                        // "13812345678" gives "用户5678"; Math.max keeps shorter numbers whole, so
                        // "123" gives "用户123".
                        String mNickname = "用户" + mobile.substring(Math.max(0, mobile.length() - 4));
                        SPUtils.init().putString("mUserId", mUserId);
                        SPUtils.init().putString("mAvatar", mAvatar);
                        SPUtils.init().putString("mNickname", mNickname);
                        SPUtils.init().putInt("qualification", qualification);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
    }

    private static void getLinkMan() {
        JSONObject json = new JSONObject();
        try {
            // Asks the system-data endpoint for the service phone entry.
            json.put("item_key", "service_tel");
        } catch (Exception e) {
            e.printStackTrace();
        }
        TCHTTPMgr.getInstance().request(baseUrl + "/admin_sys_data/get", SPUtils.init().getString("shortToken"), json, new TCHTTPMgr.Callback() {
            @Override
            public void onSuccess(JSONObject data) {
                try {
                    final int code = data.getInt("code");
                    /* 获取客服电话 */
                    if (code == 0) {
                        // The data field is taken as a string and replaces the static linkMan.
                        linkMan = data.getString("data");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
    }

    public static void refreshToken() {
        // Both values come from what saveToken or an earlier refresh stored.
        String refreshToken = SPUtils.init().getString("longToken");
        String deviceNo = SPUtils.init().getString("md5DeviceNo");
        // Without a stored long-lived token there is nothing to exchange, so it returns without a
        // request or callback.
        if (TextUtils.isEmpty(refreshToken)) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("deviceNo", deviceNo);
            // Device type is sent as the fixed value 2 with the stored device number.
            json.put("deviceType", 2);
            json.put("refreshToken", refreshToken);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // No bearer token is sent; the refresh token in the body authorizes the call.
        TCHTTPMgr.getInstance().request(baseUrl + "/auth/refresh", null, json, new TCHTTPMgr.Callback() {
            @Override
            public void onSuccess(JSONObject data) {
                try {
                    final int code = data.getInt("code");
                    final Map<String, Object> hashMap = new HashMap<>();
                    /* 刷新 token 重新获取id mAvatar mNickname */
                    if (code == 0) {
                        JSONObject msgData = data.getJSONObject("data");
                        String mLongToken = msgData.getString("refreshToken");
                        // Updates the static token as well as SPUtils, so code that reads either
                        // sees the new value.
                        token = msgData.getString("token");
                        SPUtils.init().putString("longToken", mLongToken);
                        SPUtils.init().putString("shortToken", token);
                        // The device number is written back unchanged, keeping all three stored
                        // values together.
                        SPUtils.init().putString("md5DeviceNo", deviceNo);
                        hashMap.put("longToken", mLongToken);
                        hashMap.put("shortToken", token);
                        if (saveTokenJSCallback != null) {
                            // Keep-alive lets the same JS callback receive every later refresh.
                            saveTokenJSCallback.invokeAndKeepAlive(hashMap);
                        }
                        // New tokens are stored first, so these requests use the fresh short-lived
                        // token.
                        getUserInfo();
                        getLinkMan();
                    } else if (code == 401) {
                        // 401 clears all stored credentials and tells JS with empty token strings;
                        // other non-zero codes change nothing.
                        SPUtils.init().putString("longToken", "");
                        SPUtils.init().putString("shortToken", "");
                        SPUtils.init().putString("md5DeviceNo", "");
                        hashMap.put("longToken", "");
                        hashMap.put("shortToken", "");
                        if (saveTokenJSCallback != null) {
                            saveTokenJSCallback.invokeAndKeepAlive(hashMap);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
    }


}
