// Stand-in for Umeng share's ShareAction: hands the media to WeChat with an Intent when it is
// installed and answers onResult, else answers onError.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMMin;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {

    private final Activity mActivity;
    private UMWeb mMedia;
    private SHARE_MEDIA mPlatform;
    private UMShareListener mListener;

    public ShareAction(Activity activity) {
        mActivity = activity;
    }

    public ShareAction withMedia(UMWeb media) {
        mMedia = media;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        mPlatform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        mListener = listener;
        return this;
    }

    public void share() {
        mListener.onStart(mPlatform);
        if (!UMShareAPI.get(mActivity).isInstall(mActivity, mPlatform)) {
            mListener.onError(mPlatform, new Throwable("WeChat is not installed"));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(UMShareAPI.WECHAT_PACKAGE)
                .putExtra("platform", mPlatform.name())
                .putExtra("url", mMedia.url)
                .putExtra("title", mMedia.title)
                .putExtra("description", mMedia.description)
                .putExtra("thumb", mMedia.thumb == null ? null : mMedia.thumb.url);
        if (mMedia instanceof UMMin) {
            UMMin min = (UMMin) mMedia;
            intent.putExtra("path", min.path).putExtra("userName", min.userName).putExtra("miniType", Config.miniType);
        }
        mActivity.startActivity(intent);
        // This stub reports success as soon as the Intent is started, while Umeng reports the
        // outcome only once WeChat answers.
        mListener.onResult(mPlatform);
    }
}
