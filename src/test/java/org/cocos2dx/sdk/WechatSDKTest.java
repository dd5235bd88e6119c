/*
 * Checks what WechatSDK sends to WeChat for login and for each kind of share, by decoding the next
 * outgoing request from WeChatHost back into the SDK's request classes. Image tests save PNG files
 * in a temporary folder because the share methods take file paths. They then check the payload and
 * thumbnail sizes by decoding the bytes that were sent. Each test launches a fresh app, and most
 * install the fake WeChat first, since without it nothing is sent.
 */
package org.cocos2dx.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.velrebex.dongxiangmj.R;
import com.velrebex.dongxiangmj.wxapi.Util;
import com.velrebex.dongxiangmj.wxapi.WXEntryActivity;
import com.velrebex.dongxiangmj.wxapi.WeChatHost;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.AppStart;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class WechatSDKTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void start() throws Exception {
        AppStart.launch();
    }

    @Test
    public void loginAsksWeChatForAnAuthCode() throws Exception {
        WeChatHost.install();

        // An empty token asks WeChat for a code; 5 is the game id and 21 the Lua handler.
        WechatSDK.login("", 5, 21);

        Bundle sent = WeChatHost.nextRequest();
        // Login requests carry command type 1, and message requests carry 2, as sent() checks.
        assertEquals(1, sent.getInt("_wxapi_command_type"));
        SendAuth.Req req = new SendAuth.Req(sent);
        assertEquals("snsapi_userinfo", req.scope);
        // The state sent must equal reqState, which WXEntryActivity compares replies against; a
        // forged state is rejected there.
        assertEquals(WXEntryActivity.reqState, req.state);
        assertEquals(5, WXEntryActivity.m_nGameID);
        // Lua hears nothing until WeChat replies.
        assertTrue(AppStart.luaLog().isEmpty());
    }

    @Test
    public void loginSendsNothingWithoutWeChatOrWithAToken() throws Exception {
        // WeChat isn't installed yet, so Lua at once gets ok false with a memo, and nothing is
        // sent.
        WechatSDK.login("", 5, 22);
        assertNull(WeChatHost.nextRequest());
        assertEquals(Arrays.asList("call 22 {\"ok\":false,\"memo\":\"请安装微信！\"}", "release 22"), AppStart.luaLog());

        WeChatHost.install();
        // With a token, login stores it in WXEntryActivity and sends nothing to WeChat.
        WechatSDK.login("TOKEN", 5, 23);
        assertNull(WeChatHost.nextRequest());
        assertEquals("TOKEN", WXEntryActivity.m_token);
        // The log still holds only the two lines from the first call, so the token path adds no
        // callback.
        assertEquals(2, AppStart.luaLog().size());
    }

    @Test
    public void sharesALinkToMomentsOrAChat() throws Exception {
        WeChatHost.install();

        // Scene friend is sent to the timeline.
        WechatSDK.shareWithWeixin("come and play", "https://example.com/room/7", "Room 7", "friend", 31);
        SendMessageToWX.Req req = sent();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("Room 7", req.message.title);
        assertEquals("come and play", req.message.description);
        assertEquals("https://example.com/room/7", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        // Link shares use the share drawable as their thumbnail, so the bytes must equal a fresh
        // encoding of it.
        assertArrayEquals(shareDrawable(), req.message.thumbData);
        // The Lua handler is kept in WXEntryActivity until WeChat's reply to the share arrives.
        assertEquals(31, WXEntryActivity.wxShareLuaHandler);

        // Scene group, like chat in the other tests, is sent to a chat session.
        WechatSDK.shareWithWeixin("come and play", "https://example.com/room/7", "Room 7", "group", 32);
        assertEquals(SendMessageToWX.Req.WXSceneSession, sent().scene);
    }

    @Test
    public void sharesAnImageWithAThumbnailOfItsAspect() throws Exception {
        WeChatHost.install();

        WechatSDK.shareImageWithWeixin(image(1000, 500), "wide", "friend", 33);
        SendMessageToWX.Req req = sent();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("wide", req.message.title);
        // The image payload keeps the full 1000×500 size.
        assertSize(1000, 500, ((WXImageObject) req.message.mediaObject).imageData);
        // The thumbnail is the largest size within 233×153 that keeps the aspect ratio, with
        // fractions dropped: for 1000×500, width 233 gives a height of 116.5, so 233×116.
        assertSize(233, 116, req.message.thumbData);

        WechatSDK.shareImageWithWeixin(image(500, 1000), "tall", "chat", 34);
        req = sent();
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        // A tall 500×1000 image is limited by height: 153 × 500/1000 = 76.5, so 76×153.
        assertSize(76, 153, req.message.thumbData);
    }

    @Test
    public void sendsAnImageWithAFixedThumbnail() throws Exception {
        WeChatHost.install();

        // This call takes no Lua handler, so no share reply is tied to it.
        WechatSDK.sendWXAppImage(image(500, 1000), "tall", "chat");

        SendMessageToWX.Req req = sent();
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertSize(500, 1000, ((WXImageObject) req.message.mediaObject).imageData);
        // Unlike shareImageWithWeixin, the thumbnail is always 233×153, whatever the image's
        // aspect ratio.
        assertSize(233, 153, req.message.thumbData);
    }

    @Test
    public void sendsTextToMoments() throws Exception {
        WeChatHost.install();

        WechatSDK.sendWXAppText("three of a kind");

        SendMessageToWX.Req req = sent();
        // The method takes no scene argument, and the text goes to the timeline.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("three of a kind", ((WXTextObject) req.message.mediaObject).text);
    }

    @Test
    public void sharesAMiniProgramCardToAChat() throws Exception {
        WeChatHost.install();

        WechatSDK.shareWithWXMiniProgram("https://example.com/", "Join", "table 3", "pages/room",
                photo(1280, 960), "gh_table", 35);
        SendMessageToWX.Req req = sent();
        WXMiniProgramObject card = (WXMiniProgramObject) req.message.mediaObject;
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        // Only the prefixes of userName and path are checked.
        assertTrue(card.userName.startsWith("gh_table"));
        assertTrue(card.path.startsWith("pages/room"));
        assertEquals("https://example.com/", card.webpageUrl);
        assertEquals("Join", req.message.title);
        assertEquals("table 3", req.message.description);
        // The 1280×960 photo comes out as a 233×153 thumbnail.
        assertSize(233, 153, req.message.thumbData);

        // A blank thumbnail path and an empty user name.
        WechatSDK.shareWithWXMiniProgram("https://example.com/", "Join", "table 3", "pages/room", " ", "", 36);
        req = sent();
        // The empty user name gives a userName starting with YOUR_MINIPROGRAM_ID, and the blank
        // path gives the share drawable as the thumbnail.
        assertTrue(((WXMiniProgramObject) req.message.mediaObject).userName.startsWith("YOUR_MINIPROGRAM_ID"));
        assertArrayEquals(shareDrawable(), req.message.thumbData);
    }

    /**
     * Pops the next request, which must be a message request with command type 2.
     */
    private static SendMessageToWX.Req sent() {
        Bundle sent = WeChatHost.nextRequest();
        assertEquals(2, sent.getInt("_wxapi_command_type"));
        return new SendMessageToWX.Req(sent);
    }

    /**
     * A solid blue PNG of the given size, saved to a file whose path is returned, because the
     * share methods take paths.
     */
    private String image(int width, int height) throws Exception {
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.BLUE);
        return save(bmp);
    }

    /** A camera-sized picture whose grain keeps its PNG large, as a photo's is. */
    private String photo(int width, int height) throws Exception {
        // The fixed seed 7 gives the same pixels, and so the same file size, on every run.
        Random grain = new Random(7);
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            // Neighbouring pixels pick one of two close colours at random, which keeps PNG
            // compression from shrinking the file much.
            pixels[i] = grain.nextBoolean() ? Color.rgb(90, 120, 160) : Color.rgb(100, 130, 170);
        }
        return save(Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888));
    }

    private String save(Bitmap bmp) throws Exception {
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality value has no effect on PNG output.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private static byte[] shareDrawable() {
        // Decodes the share drawable and encodes it through Util, so thumbnail bytes equal to this
        // show the same drawable was used.
        return Util.bmpToByteArray(BitmapFactory.decodeResource(AppActivity.currInstance.getResources(), R.drawable.share), true);
    }

    private static void assertSize(int width, int height, byte[] png) {
        Bitmap bmp = BitmapFactory.decodeByteArray(png, 0, png.length);
        // Comparing the sizes as one string shows both dimensions in a failure message.
        assertEquals(width + "x" + height, bmp.getWidth() + "x" + bmp.getHeight());
    }
}
