/*
 * Drives the pay, WeChat login, mini program and share methods by name and checks what each one
 * answers. WeChat counts as absent until installWeChat registers its package with Robolectric's
 * PackageManager, so tests that need it install it first. WeChat's replies are played by building
 * the app's own entry activity and handing it a response. The test then reads the Answer given to
 * the earlier call for the outcome.
 */
package com.valtarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.valtarix.entity.CodeInfo;
import com.valtarix.wxapi.WXEntryActivity;
import com.valtarix.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.Map;

public class PayShareTest extends PageTest {

    /**
     * Registers a package under WeChat's name with the shadow PackageManager, so later lookups of
     * com.tencent.mm succeed.
     */
    private void installWeChat() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(weChat);
    }

    /** WeChat hands its answer to the app's entry activity. */
    private <T extends WXEntryActivity> T weChatAnswers(Class<T> entry, BaseResp resp) {
        // A fresh entry activity is built and created for each response, as WeChat would start it,
        // instead of using the page's activity; the local name hides the inherited activity field.
        T activity = Robolectric.buildActivity(entry).create().get();
        activity.onResp(resp);
        // The check requires the entry activity to close itself once it has handled the response.
        assertTrue(activity.isFinishing());
        return activity;
    }

    @Test
    public void wxPayAnswersWeChatsPayResult() throws Exception {
        Answer answer = new Answer();
        call("wxPay", "1900000109", "wx2014102720093955", "5K8264IL", "C380BEC2", "1412000000", answer);
        PayResp resp = new PayResp();
        // ERR_OK is 0 in WeChat's SDK, so the expected result of 0 below means the pay answer
        // carries WeChat's errCode as its result.
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        // Pay responses go to WXPayEntryActivity, which the generic bound shows is a
        // WXEntryActivity too.
        weChatAnswers(WXPayEntryActivity.class, resp);
        assertEquals(CodeInfo.SUC.getCode(), answer.map().get("code"));
        assertEquals(0, answer.map().get("result"));
    }

    @Test
    public void loginWithTypeAnswersTheAuthCodeOrTheCancel() throws Exception {
        Answer answer = new Answer();
        // The same Answer is reused for the cancel case below, so each group of assertions reads
        // the newest answer.
        call("loginWithType", 1, answer);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "081AuthCode";
        weChatAnswers(WXEntryActivity.class, resp);
        assertEquals(CodeInfo.SUC.getCode(), answer.map().get("code"));
        assertEquals("081AuthCode", answer.map().get("result"));

        // A second login on the same answer; the cancel assertions pass only if map() gives this
        // newer answer, not the earlier success.
        call("loginWithType", 1, answer);
        SendAuth.Resp cancelled = new SendAuth.Resp();
        // The code is left null; a cancel is recognised by errCode, and the answer carries that
        // errCode under error.
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        weChatAnswers(WXEntryActivity.class, cancelled);
        assertEquals(CodeInfo.ERR.getCode(), answer.map().get("code"));
        assertEquals(BaseResp.ErrCode.ERR_USER_CANCEL, answer.map().get("error"));
    }

    @Test
    public void miniPayWithUserNameAnswersTheMiniProgramsMessage() throws Exception {
        Answer answer = new Answer();
        call("miniPayWithUserName", "gh_d43f693ca31f", "pages/pay?id=1", 0, answer);
        WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
        // The mini program's extMsg string is expected back unchanged as the answer's result.
        resp.extMsg = "{\"paid\":true}";
        weChatAnswers(WXEntryActivity.class, resp);
        assertEquals("{\"paid\":true}", answer.map().get("result"));
    }

    @Test
    public void aliPayAnswersThePayResultOnTheMainThread() throws Exception {
        Answer answer = new Answer();
        call("aliPay", "app_id=2015052600090779&sign=x", answer);
        // Either status is accepted, since the test only requires that one of these two comes back
        // from the pay SDK in this environment.
        assertTrue(List.of("4000", "5000").contains(answer.map().get("resultStatus")));
    }

    @Test
    public void isWechatInstalledAsksThePackageManager() throws Exception {
        Answer answer = new Answer();
        call("isWechatInstalled", answer);
        // Before installation the answer is ERR with the message "WeChat is not installed"; after
        // it, SUC with "WeChat is installed". Both answers carry their message under error, the
        // successful one included.
        assertEquals(Map.of("code", CodeInfo.ERR.getCode(), "error", "微信未安装"), answer.map());
        installWeChat();
        call("isWechatInstalled", answer);
        assertEquals(Map.of("code", CodeInfo.SUC.getCode(), "error", "微信已安装"), answer.map());
    }

    @Test
    public void sharesFailWithoutWeChatAndReachItWhenInstalled() throws Exception {
        Answer answer = new Answer();
        // The first argument picks the platform: true gives WEIXIN and false gives WEIXIN_CIRCLE,
        // as the two results show.
        call("wechatShareWebPage", true, "Title", "Desc", "https://m.example.com/a", "https://m.example.com/a.png", answer);
        assertEquals(CodeInfo.ERR.getCode(), answer.map().get("code"));
        // Without WeChat the share reaches onError, and the answer still names the platform it was
        // meant for.
        assertEquals("WEIXIN", answer.map().get("result"));

        installWeChat();
        call("wechatShareWebPage", false, "Title", "Desc", "https://m.example.com/a", "https://m.example.com/a.png", answer);
        assertEquals(Map.of("code", CodeInfo.SUC.getCode(), "result", "WEIXIN_CIRCLE"), answer.map());
        // The share starts an ACTION_SEND Intent carrying the media's fields as extras, so the
        // test reads them off the next started activity.
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://m.example.com/a", web.getStringExtra("url"));
        assertEquals("Desc", web.getStringExtra("description"));
        assertEquals("https://m.example.com/a.png", web.getStringExtra("thumb"));

        // The trailing 2, placed after the answer, comes out as the miniType extra 2, the share's
        // preview setting; path and title come from the strings before it.
        call("shareWxMin", "https://m.example.com", "https://m.example.com/t.png", "Mini", "D", "pages/index", "gh_d43f693ca31f", answer, 2);
        assertEquals(CodeInfo.SUC.getCode(), answer.map().get("code"));
        Intent mini = shadowOf(activity).getNextStartedActivity();
        assertEquals("pages/index", mini.getStringExtra("path"));
        assertEquals("Mini", mini.getStringExtra("title"));
        assertEquals(2, mini.getIntExtra("miniType", 0));
    }
}
