/*
 * Carries WeChat SDK callbacks for login authorization and sharing back to Lua as JSON strings.
 * onCreate and onNewIntent pass the incoming intent to an IWXAPI, which calls onReq or onResp, and
 * the activity finishes each time without showing UI. Login results go through
 * wxLoginSuccessCallback or wxLoginFailedCallback to wxLoginGameCallback. Share results go to
 * wxShareGameCallback. Both post to the Cocos2d-x GL thread, call the stored Lua handle and
 * release it. The static reqState and Lua handle fields are read here but never assigned in this
 * class.
 */
package com.velrebex.dongxiangmj.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.sdk.WechatSDK;
import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "WXEntryActivity";

    private static IWXAPI iwxapi; // 微信请求接口
    /**
     * A login response is accepted only when its state equals this value. If they differ, Lua gets
     * the "授权错误" failure.
     */
    public static String reqState = ""; // 微好友授权唯一码
    /**
     * Released right after its one delivery, so each login needs a fresh handle stored here.
     */
    public static int wxLoginLuaHandler; // 微信登录lua回调
    public static int wxShareLuaHandler; // 分享lua回调

    public static int m_nGameID = 0;
    public static String m_strDeviceID = "";
    /**
     * Holds the auth code from the last accepted login response, which is sent to Lua under the
     * key "token".
     */
    public static String m_token = ""; // 微信token

    /**
     * Time in ms of the last SendAuth response that was handled, used to drop a repeat that
     * arrives within 100 ms.
     */
    private static long wechatLoginTagTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built from AppActivity.currInstance rather than this activity and kept static, so
        // onNewIntent reuses it.
        iwxapi = WXAPIFactory.createWXAPI(AppActivity.currInstance,
                WechatSDK.APP_ID);

        iwxapi.handleIntent(getIntent(), this);

        // Finishing straight after dispatch keeps this activity invisible to the user.
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see this one rather than the launch
        // intent.
        setIntent(intent);

        iwxapi.handleIntent(intent, this);

        finish();
    }

    @Override
    public void onReq(BaseReq req) {
        Log.d("wxonreq", "onReq: ");
        // Only show-message requests are acted on; every other request type is ignored apart from
        // finishing.
        switch (req.getType()) {
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX: // ShowMessage From WX
                goToShowMsg((ShowMessageFromWX.Req) req);
                break;
            default:
                break;
        }

        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        int resType = baseResp.getType();
        Log.d("wechat", "WXEntryActivity.onResp= " + resType);

        if (resType == ConstantsAPI.COMMAND_SENDAUTH) {
            long curTime = System.currentTimeMillis();
            // Example: responses at 1000 and 1050 ms differ by 50, which is under 100, so the
            // second is dropped and the tag stays 1000. Math.abs also covers a clock that moved
            // back.
            if (Math.abs(curTime - wechatLoginTagTime) < 100) {
                finish();
                return;
            }
            wechatLoginTagTime = curTime;

            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    // The state echo must match reqState before the code is trusted as the login
                    // result.
                    if (reqState.equals(((SendAuth.Resp) baseResp).state)) {
                        m_token = ((SendAuth.Resp) baseResp).code;
                        wxLoginSuccessCallback(m_token);
                    }else {
                        wxLoginFailedCallback("授权错误");
                    }
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    wxLoginFailedCallback("用户取消");
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    wxLoginFailedCallback("用户拒绝授权");
                    break;
                default:
                    wxLoginFailedCallback("登录失败");
                    break;
            }
        }
        // Share outcome is reduced to {"ok":true} on ERR_OK or {"ok":false} for any other code,
        // with no reason text.
        if (resType == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    JSONObject resultJson = new JSONObject();
                    try {
                        resultJson.put("ok", true);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        wxLoginGameCallback("");
                    }
                    wxShareGameCallback(resultJson.toString());
                    break;
                default:
                    JSONObject result2 = new JSONObject();
                    try {
                        result2.put("ok", false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        wxLoginGameCallback("");
                    }
                    wxShareGameCallback(result2.toString());
                    break;
            }

        }

        // Finishes after every response type, including types not handled above.
        finish();
    }


    /**
     * Sends {"ok":false,"memo":err} to the login handle.
     */
    static public void wxLoginFailedCallback(String err) {
        JSONObject resultJson = new JSONObject();
        try {
            resultJson.put("ok", false);
            resultJson.put("memo", err);
        } catch (JSONException e) {
            e.printStackTrace();
            wxLoginGameCallback("");
        }
        wxLoginGameCallback(resultJson.toString());

    }

    /**
     * Sends {"ok":true,"token":wxToken} to the login handle.
     */
    static public void wxLoginSuccessCallback(String wxToken) {
        JSONObject resultJson = new JSONObject();
        try {
            resultJson.put("ok", true);
            resultJson.put("token", wxToken);

        } catch (JSONException e) {
            e.printStackTrace();
            wxLoginGameCallback("");
        }
        wxLoginGameCallback(resultJson.toString());
    }

    private static void wxLoginGameCallback(final String resultJsonStr) {
        // The Lua call runs on the GL thread. The handle is released after one call, so it is used
        // for exactly one result.
        AppActivity.currInstance.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
                        wxLoginLuaHandler, resultJsonStr);
                Cocos2dxLuaJavaBridge.releaseLuaFunction(wxLoginLuaHandler);
            }
        });
    }

    private static void wxShareGameCallback(final String resultJsonStr) {
        AppActivity.currInstance.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(wxShareLuaHandler, resultJsonStr);
                Cocos2dxLuaJavaBridge.releaseLuaFunction(wxShareLuaHandler);
            }
        });
    }

    /**
     * 处理微信发来的消息，把extInfo交给AppActivity
     */
    private void goToShowMsg(ShowMessageFromWX.Req showReq) {
        WXMediaMessage wxMsg = showReq.message;
        // The cast throws ClassCastException if the message carries any other media object type.
        WXAppExtendObject obj = (WXAppExtendObject) wxMsg.mediaObject;

        Intent intent = new Intent(this, AppActivity.class);
        // The extInfo string reaches AppActivity under the extra key "miniprogram_extinfo".
        intent.putExtra("miniprogram_extinfo", obj.extInfo);
        startActivity(intent);
    }

}
