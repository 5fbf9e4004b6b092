/*
 * Names the native methods a Weex page can call on the `tools` module. Most take a JSCallback that
 * later receives the answer, while the rest, such as finish, install, setBadgeCount and
 * clearWeexCache, send nothing back. Every parameter is a plain string, number, boolean or
 * callback.
 */
package com.valtarix.module.interfaces;

import com.taobao.weex.bridge.JSCallback;

/**
 * weex 页面可调用的原生方法
 */
public interface ITools {

    void getVersion(JSCallback callback);

    void getAppVersion(JSCallback callback);

    /**
     * The tests pass several permission names in value, joined by commas, and expect one answer
     * for all of them.
     */
    void checkPermission(String value, JSCallback callback);

    void toPermissionSetting();

    void onPageStart(String page);

    void onPageEnd(String page);

    void collectEvent(String s);

    void reportError(String error);

    void setDarkMode(boolean isUserColorBg, boolean isDark);

    void finish();

    void updateApp(String url, String version, JSCallback jsCallback);

    void install(String apkPath);

    void installPermiss(JSCallback jsCallback);

    void setBadgeCount(int count);

    void uninstallCockroach();

    /**
     * miniprogramType is a boxed Integer and can be null, unlike the int taken by
     * miniPayWithUserName.
     */
    void shareWxMin(String webPageUrl, String thumb, String title, String description, String path, String userName, JSCallback callback, Integer miniprogramType);

    void wxPay(String partnerId, String prepayId, String nonceStr, String sign, String timeStamp, JSCallback callback);

    void aliPay(String orderInfo, JSCallback jsCallback);

    void getAllContacts(JSCallback callback);

    /**
     * The tests expect alpha to darken color: with alpha 51, the colour 200,100,0 becomes
     * 160,80,0.
     */
    void setStatusBarColor(int color, int alpha);

    void regPush(String param, JSCallback jsCallback);

    void deletePushAlias(String param, JSCallback jsCallback);

    void callPhone(String phone, JSCallback jsCallback);

    void isWechatInstalled(JSCallback jsCallback);

    void wechatShareWebPage(boolean isShare2Session, String title, String desc, String linkUrl, String imageUrl, JSCallback jsCallback);

    void loginWithType(int loginType, JSCallback jsCallback);

    void miniPayWithUserName(String userName, String path, int miniprogramType, JSCallback callback);

    void startOnceLocationWithReGeocode(boolean isReGeocode, JSCallback jsCallback);

    void clearWeexCache();

    void getWeexCacheSize(JSCallback jsCallback);

    void scanCode(JSCallback jsCallback);

    void openLive(String rtmp, JSCallback jsCallback);

    void onCommand(JSCallback jsCallback);

    void saveToken(String shortLivingToken, String longLivingToken, String md5DeviceNo, String style, JSCallback saveTokenJSCallback);

    void registLoginEvent(JSCallback jsCallback);

    void registPage(JSCallback jsCallback);

    void getDeviceNo(JSCallback jsCallback);

    void browserUrl(String url);

    void networkIsConnected(JSCallback jsCallback);

    void openSdPermissions(JSCallback jsCallback);
}
