/*
 * Checks AppActivity's start and end. Launching must publish the activity and create both SDK
 * entry points, and destroying it must stop location delivery. The second test starts a request
 * before any fix exists, then supplies a fix only after destroy and lets simulated time pass.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import org.cocos2dx.sdk.BaiduSDK;
import org.cocos2dx.sdk.WechatSDK;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void startSetsUpEveryEntryPoint() throws Exception {
        ActivityController<AppActivity> app = AppStart.launch();

        assertSame(app.get(), AppActivity.currInstance);
        assertNotNull(BaiduSDK.baiduSdkInstance);
        assertSame(app.get(), BaiduSDK.appActivityInstance);
        // iwxapi is private, so it is read by reflection; a non-null value means onCreate created
        // the WeChat API.
        Field api = WechatSDK.class.getDeclaredField("iwxapi");
        api.setAccessible(true);
        assertNotNull(api.get(null));
    }

    @Test
    public void leavingTheAppStopsTheLocationClient() throws Exception {
        ActivityController<AppActivity> app = AppStart.launch();
        BaiduSDK.StartLocation(7);
        // Runs the looper's pending work so the location request is under way before the activity
        // goes away.
        shadowOf(Looper.getMainLooper()).idle();

        app.pause().stop().destroy();
        LocationManager lm = (LocationManager) app.get().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, LocationUtilsTest.fix(LocationManager.GPS_PROVIDER, 39.9, 116.4));
        // Three seconds of looper time pass with a fix available, yet nothing is sent to Lua.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertTrue(AppStart.luaLog().isEmpty());
        // -1 shows that the SDK recorded no fix either.
        assertEquals(-1, BaiduSDK.GetDistance(39.9f, 116.4f));
    }
}
