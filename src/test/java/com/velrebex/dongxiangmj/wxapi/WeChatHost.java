/*
 * Plays the WeChat side in Robolectric tests. install makes the package manager report a package
 * under WeChat's name that carries the signature the SDK holds. nextRequest pops each request the
 * app sent out, and reply wraps a reply bundle in the headers of an incoming message and builds
 * WXEntryActivity with it. Tests call install before any call meant to reach WeChat; without it
 * nothing is sent.
 */
package com.velrebex.dongxiangmj.wxapi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.sdk.WechatSDK;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.MessageDigest;

/** Stands in for the WeChat app, a host: installed under its package name, it takes requests and sends replies. */
public class WeChatHost {

    private static final String PACKAGE = "com.tencent.mm";

    public static void install() throws Exception {
        // The field is private in the SDK, so it is read by reflection; the fake package therefore
        // carries whatever value the SDK holds.
        Field field = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        field.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        info.signatures = new Signature[] {new Signature((String) field.get(null))};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The extras of the request the app last sent to WeChat, or null when it sent none. */
    public static Bundle nextRequest() {
        // getNextStartedActivity removes the intent from Robolectric's record, so each started
        // activity is returned only once.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        // Fails the test if the started activity belongs to any package other than WeChat's.
        assertEquals(PACKAGE, intent.getComponent().getPackageName());
        return intent.getExtras();
    }

    /** Sends WeChat's reply (a response's or request's toBundle) to the app's WXEntryActivity. */
    public static void reply(Bundle message) throws Exception {
        String content = "weixin://sendresp?appid=" + WechatSDK.APP_ID;
        int sdkVersion = 0x28000000;
        // substring(1, 9) keeps 8 characters of the joined string, the second through the ninth.
        String sum = (content + sdkVersion + PACKAGE + "mMcShCsTr").substring(1, 9);
        // BigInteger's hex form drops leading zeros, so %032x pads the digest back to 32 hex
        // digits.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(sum.getBytes())));
        // Needs an AppActivity that has already been launched; it serves only as the intent's
        // context.
        Context app = AppActivity.currInstance;
        Intent intent = new Intent(app, WXEntryActivity.class)
                .putExtras(message)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", PACKAGE)
                .putExtra("_mmessage_checksum", md5.getBytes());
        // setup runs create, start and resume, so the activity has handled the intent before reply
        // returns.
        Robolectric.buildActivity(WXEntryActivity.class, intent).setup();
    }
}
