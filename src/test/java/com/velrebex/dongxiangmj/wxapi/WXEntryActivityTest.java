/*
 * Drives WXEntryActivity with replies from the fake WeChat host and checks what Lua receives. Each
 * test launches the app fresh and installs the host, makes a request through WechatSDK, feeds back
 * a bundle built by the SDK's own model classes, then compares the ordered call and release lines
 * in AppStart.luaLog. The login tests reuse the state from the request the app actually sent,
 * because replies are matched against it.
 */
package com.velrebex.dongxiangmj.wxapi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.AppStart;
import org.cocos2dx.sdk.WechatSDK;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Before
    public void start() throws Exception {
        AppStart.launch();
        WeChatHost.install();
    }

    @Test
    public void loginReplyGivesTheCodeToLua() throws Exception {
        // An empty token makes login ask WeChat for a code; 3 is the game id and 41 the Lua
        // handler that appears in the log.
        WechatSDK.login("", 3, 41);
        SendAuth.Req req = new SendAuth.Req(WeChatHost.nextRequest());

        // The reply echoes the request's state, so it is accepted and its code comes back to Lua
        // as the token.
        WeChatHost.reply(authResp(BaseResp.ErrCode.ERR_OK, req.state, "CODE-1"));

        // Every answer is a call carrying JSON, followed by a release of the same handler.
        assertEquals(Arrays.asList("call 41 {\"ok\":true,\"token\":\"CODE-1\"}", "release 41"), AppStart.luaLog());
    }

    @Test
    public void loginReplyFailuresAndRepeats() throws Exception {
        WechatSDK.login("", 3, 42);
        String state = new SendAuth.Req(WeChatHost.nextRequest()).state;

        // A state that doesn't match the request is answered as an authorization error, with ok
        // false and a memo.
        WeChatHost.reply(authResp(BaseResp.ErrCode.ERR_OK, "forged", "CODE-2"));
        // This reply is valid but arrives within 100 ms of the previous one, so the expected log
        // has no entry for it.
        WeChatHost.reply(authResp(BaseResp.ErrCode.ERR_OK, state, "CODE-3"));
        Thread.sleep(150); // the 100 ms window is on the wall clock
        // Cancel and denial each get their own memo, both with ok false.
        WeChatHost.reply(authResp(BaseResp.ErrCode.ERR_USER_CANCEL, state, null));
        Thread.sleep(150); // the 100 ms window is on the wall clock
        WeChatHost.reply(authResp(BaseResp.ErrCode.ERR_AUTH_DENIED, state, null));

        assertEquals(Arrays.asList(
                "call 42 {\"ok\":false,\"memo\":\"授权错误\"}", "release 42",
                "call 42 {\"ok\":false,\"memo\":\"用户取消\"}", "release 42",
                "call 42 {\"ok\":false,\"memo\":\"用户拒绝授权\"}", "release 42"), AppStart.luaLog());
    }

    @Test
    public void shareReplyTellsLuaWhetherItWorked() throws Exception {
        // Lua handler 43 receives both replies below, so the handler is still set after the first
        // answer.
        WechatSDK.shareWithWeixin("text", "https://example.com/", "title", "chat", 43);

        WeChatHost.reply(shareResp(BaseResp.ErrCode.ERR_OK));
        // A failed send is reported as ok false with no memo.
        WeChatHost.reply(shareResp(BaseResp.ErrCode.ERR_SENT_FAILED));

        assertEquals(Arrays.asList("call 43 {\"ok\":true}", "release 43", "call 43 {\"ok\":false}", "release 43"),
                AppStart.luaLog());
    }

    @Test
    public void messageFromWeChatOpensTheGameWithItsExtInfo() throws Exception {
        WXAppExtendObject ext = new WXAppExtendObject();
        ext.extInfo = "room=8848";
        ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
        req.message = new WXMediaMessage(ext);
        Bundle bundle = new Bundle();
        // toBundle writes the request into the same extras an incoming WeChat message carries.
        req.toBundle(bundle);

        WeChatHost.reply(bundle);

        // The activity answers by starting AppActivity with the message's extInfo in the
        // miniprogram_extinfo extra.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("room=8848", started.getStringExtra("miniprogram_extinfo"));
    }

    /**
     * Builds an auth response bundle; code is null for the failure cases.
     */
    private static Bundle authResp(int errCode, String state, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.state = state;
        resp.code = code;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        return bundle;
    }

    private static Bundle shareResp(int errCode) {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        return bundle;
    }
}
