/*
 * Bridges game script calls to the WeChat Open SDK. login stores per-attempt state on
 * WXEntryActivity and sends an auth request. Each share method wraps a webpage, image, text or
 * mini-program object in a WXMediaMessage, attaches thumbnail bytes from Util.bmpToByteArray, and
 * sends it to a chat or to the timeline. The single IWXAPI handle is created lazily by
 * getInstanceIWXAPI and cached in a static field. The share methods read that field directly, so
 * they rely on an earlier call, such as login, having created it.
 */
package org.cocos2dx.sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.velrebex.dongxiangmj.R;
import com.velrebex.dongxiangmj.wxapi.Util;
import com.velrebex.dongxiangmj.wxapi.WXEntryActivity;

import java.security.SecureRandom;
import java.util.Formatter;
import java.util.Random;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.AppUtils;

public class WechatSDK
{
    /**
     * Lazily created shared handle; it stays null when creation threw, and getInstanceIWXAPI then
     * tries again on its next call.
     */
    private static IWXAPI iwxapi = null;

    private static final int THUMB_SIZE_WIDTH = 934;
    private static final int THUMB_SIZE_HEIGHT = 613;

    public static final String APP_ID = "YOUR_WECHAT_APP_ID";//微信开发者ID
    private static final String TAG = "WechatSDK";

    /**
     * On first use this creates the handle with the current AppActivity as context and registers
     * it under APP_ID; if either step throws, it logs the error and returns null.
     */
    public static IWXAPI getInstanceIWXAPI() {
        if (iwxapi == null) {
            try {
                iwxapi = WXAPIFactory.createWXAPI(AppActivity.currInstance, APP_ID);
                iwxapi.registerApp(APP_ID);
            }
            catch (Exception e) {
                Log.d("wechat", "init wechat sdk error");
                e.printStackTrace();
            }
        }
        return iwxapi;
    }

    /**
     * Returns true only when WeChat reports itself installed; otherwise, or if the check throws,
     * it passes an error text to the login-failure callback and returns false.
     */
    private static boolean checkWechat()
    {
        boolean bOk = false;
        try
        {
            boolean bCanWeChat = getInstanceIWXAPI().isWXAppInstalled();
            if (!bCanWeChat)
            {
                String errMsg = "请安装微信！";
                WXEntryActivity.wxLoginFailedCallback(errMsg);
            }
            else
                bOk = true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            String errMsg = "请安装或升级微信版本！";
            WXEntryActivity.wxLoginFailedCallback(errMsg);
        }
        return bOk;
    }

    /**
     * Records the Lua handler, a fresh request state, the game id, the device id and the token on
     * WXEntryActivity before deciding whether to contact WeChat, so those fields are set even when
     * no auth request is sent.
     */
    public static void login(final String strSrcToken, float nGameID, int pLuaHandler)
    {
        WXEntryActivity.wxLoginLuaHandler = pLuaHandler;
        //加个随机状态码表示
        long randomSeed = System.currentTimeMillis();
        Random random = new SecureRandom();
        // nextInt(99999999) yields 0 to 99999998, zero-padded to eight digits, so 42 becomes
        // 00000042; the current millisecond time is then appended after an underscore to form the
        // state.
        String randomStr = new Formatter().format("%08d", random.nextInt(99999999)).toString();
        WXEntryActivity.reqState = randomStr+"_"+String.valueOf(randomSeed);

        // The float game id is truncated toward zero, so 12.9 is stored as 12.
        WXEntryActivity.m_nGameID = (int)nGameID;
        WXEntryActivity.m_strDeviceID = AppUtils.getSubscriberId();
        WXEntryActivity.m_token = strSrcToken;

        // An auth request goes out only when no token was passed and WeChat is installed; because
        // || short-circuits, a non-empty token returns here without calling checkWechat.
        if(!strSrcToken.isEmpty() || !checkWechat())
        {
            return;
        }

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The request carries the same state string that was just stored on WXEntryActivity.
        req.state = WXEntryActivity.reqState;
        getInstanceIWXAPI().sendReq(req);
    }

    /**
     * Builds a transaction id from an optional prefix plus the current milliseconds, so "webpage"
     * gives webpage followed by the time; a null type gives the time alone.
     */
    private static String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


    /**
     * Shares a link card: kTxt becomes the description, strUrl the link target, and the bundled
     * share drawable the thumbnail.
     */
    public static void shareWithWeixin(String kTxt, String strUrl, String strShareTitle, String type, int pLuaHandler)
    {
		//记录微信分享返回应该执行的lua代码
		WXEntryActivity.wxShareLuaHandler = pLuaHandler;
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = strUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = strShareTitle;
        msg.description = kTxt;

        msg.messageAction = "messageAction";
        msg.messageExt = "messageExt";
        msg.mediaTagName = "webpage";

        Bitmap thumb = BitmapFactory.decodeResource(AppActivity.currInstance.getResources(), R.drawable.share);

        msg.thumbData = Util.bmpToByteArray(thumb, true);                
        Log.d("wechat", "thumbData= " + msg.thumbData.length);
		
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;

        Log.e("wechat","type = "+type);
        // Only the exact string "friend" selects the timeline; any other value sends to a chat
        // session.
        if(type.equals("friend"))
		{
            req.scene = SendMessageToWX.Req.WXSceneTimeline; //分享到朋友圈
		}
		else 
		{
			req.scene = SendMessageToWX.Req.WXSceneSession;   //分享到好友会话
		}		
        
        // The argument checks below run after sending and only log their outcome; they never stop
        // the request.
        iwxapi.sendReq(req);

        if (req.checkArgs())
        {
            Log.e("wechat", "req.checkArgs =ok");
        }
        else
        {
            Log.d("wechat", "req=" + req.toString());
        }

        if (webpage.checkArgs())
            Log.e("wechat", "webpage.checkArgs =ok");
    }
	
    /**
     * Sends the image file at strImage with the same scene rule as shareWithWeixin, but its
     * thumbnail keeps the image's aspect ratio.
     */
    public static void shareImageWithWeixin(String strImage, String strShareTitle, String type, int pLuaHandler)
    {
        //记录微信分享返回应该执行的lua代码
        WXEntryActivity.wxShareLuaHandler = pLuaHandler;

        Bitmap bmp = BitmapFactory.decodeFile(strImage);

        // Starting box for the thumbnail; one side is then recomputed from the image ratio.
        float bmpw = 233.0f;
        float bmph = 153.0f;
        float imgw = bmp.getWidth();
        float imgh = bmp.getHeight();

        float r;

        // Wider images keep width 233 and scale the height: 1000x500 gives r 0.5 and, after
        // truncation, 233x116. Taller or square images keep height 153 and scale the width:
        // 500x1000 gives 76x153, and a square gives 153x153.
        if (imgw > imgh)
        {
            r = imgh/imgw;
            bmph = r * bmpw;
        }
        else
        {
            r = imgw/imgh;
            bmpw = r * bmph;
        }
        
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, (int)(bmpw), (int)(bmph), true);
       
        WXImageObject imgObj = new WXImageObject(bmp);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        msg.description = "";
        msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
        // The full bitmap is recycled only after both the image object and the thumbnail have been
        // made from it.
        bmp.recycle();

        msg.title = strShareTitle;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "img"+String.valueOf(System.currentTimeMillis());
        req.message = msg;
        if(type.equals("friend"))
        {
            req.scene = SendMessageToWX.Req.WXSceneTimeline; //分享到朋友圈
        }
        else
        {
            req.scene = SendMessageToWX.Req.WXSceneSession;   //分享到好友会话
        }
        iwxapi.sendReq(req);
	}

    //发送图片
    public static void sendWXAppImage(String strImage, String title, String type)
    {
        // Follows the same flow as shareImageWithWeixin, but records no Lua handler and forces the
        // thumbnail to 233x153 whatever the image's shape.
        Bitmap bmp = BitmapFactory.decodeFile(strImage);
        
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 233, 153, true);
        
        WXImageObject imgObj = new WXImageObject(bmp);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        msg.description = "";
        msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
        bmp.recycle();

        msg.title = title;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "img" + String.valueOf(System.currentTimeMillis());
        req.message = msg;
        if(type.equals("friend"))
        {
            req.scene = SendMessageToWX.Req.WXSceneTimeline; //分享到朋友圈
        }
        else
        {
            req.scene = SendMessageToWX.Req.WXSceneSession;   //分享到好友会话
        }
        iwxapi.sendReq(req);
    }

    /**
     * Sends plain text to the timeline scene only, using the text as both the content and the
     * description.
     */
    public static void sendWXAppText(String msgInfo) {
        WXTextObject textObj = new WXTextObject();
        textObj.text = msgInfo;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = msgInfo;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("text");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        iwxapi.sendReq(req);
    }

    /**
     * Fallback user name used when the caller passes a blank mini-program id.
     */
    private static final String MINIPROGRAM_ID = "YOUR_MINIPROGRAM_ID";//小程序ID
    /**
     * Always sends to a chat session, never to the timeline, and always uses the release
     * mini-program type.
     */
    public static void shareWithWXMiniProgram(String strUrl, String title, String desc, String pagePath, String strImg, String miniProgramAppID, int pLuaHandler)
    {
        //记录微信分享返回应该执行的lua代码
        WXEntryActivity.wxShareLuaHandler = pLuaHandler;

        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        //低版本的网页链接
        miniProgramObj.webpageUrl = strUrl;
        miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
        //小程序原始ID
        if(miniProgramAppID.trim().length()==0)
        {
            // An empty or whitespace-only miniProgramAppID falls back to MINIPROGRAM_ID.
            miniProgramObj.userName = MINIPROGRAM_ID;
        }
        else
        {
            miniProgramObj.userName = miniProgramAppID;
        }

        //小程序页面路径
        miniProgramObj.path = pagePath;

        WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
        //小程序消息title
        msg.title = title;
        //小程序消息desc
        msg.description = desc;
        //小程序消息封面图片

        if(strImg.trim().length()==0)
        {
            // A blank strImg uses the bundled share drawable unscaled; otherwise the file is
            // decoded and scaled to a fixed 233x153.
            Bitmap thumb = BitmapFactory.decodeResource(AppActivity.currInstance.getResources(), R.drawable.share);
            msg.thumbData = Util.bmpToByteArray(thumb, true);
        }
        else
        {
            Bitmap bmp = BitmapFactory.decodeFile(strImg);
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 233, 153, true);
            msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;   //分享到好友会话

        iwxapi.sendReq(req);
    }
}
