/*
 * Checks BaiduSDK's location flow as Lua sees it. StartLocation takes a Lua handler id; once a fix
 * exists it sends one call whose JSON holds the coordinates and the geocoded address, then
 * releases the handler, and GetDistance measures from that fix. Each test launches a fresh app,
 * sets the fix, provider state and AppOps modes through Robolectric shadows, and advances the main
 * looper's clock so the client can run.
 */
package org.cocos2dx.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Process;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.AppStart;
import org.cocos2dx.cpp.LocationUtilsTest;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class BaiduSDKTest {

    private AppActivity app;
    private ShadowLocationManager locations;

    @Before
    public void start() throws Exception {
        app = AppStart.launch().get();
        locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    }

    @Test
    public void startLocationSendsTheFixWithItsAddressOnce() throws Exception {
        Address address = new Address(Locale.CHINA);
        address.setAdminArea("北京市");
        address.setLocality("北京市");
        address.setSubLocality("东城区");
        address.setThoroughfare("东长安街");
        // The geocoder answers every lookup with this one address, so the JSON's address fields
        // can be checked against it.
        shadowOf(geocoder()).setFromLocation(Collections.singletonList(address));
        setGpsFix(39.916527, 116.397128);

        BaiduSDK.StartLocation(11);
        // Five seconds of looper time leave room for repeated deliveries; the size check below
        // shows there is only one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        assertEquals(2, AppStart.luaLog().size());
        String call = AppStart.luaLog().get(0);
        assertTrue(call.startsWith("call 11 "));
        JSONObject result = new JSONObject(call.substring("call 11 ".length()));
        assertTrue(result.getBoolean("ok"));
        // The JSON key is spelled dwLatiude, and the test has to use that exact spelling.
        assertEquals(39.916527, result.getDouble("dwLatiude"), 1e-9);
        assertEquals(116.397128, result.getDouble("dwLongitude"), 1e-9);
        // province comes from the admin area, city from the locality, district from the
        // sub-locality and street from the thoroughfare.
        assertEquals("北京市", result.getString("province"));
        assertEquals("北京市", result.getString("city"));
        assertEquals("东城区", result.getString("district"));
        assertEquals("东长安街", result.getString("street"));
        assertEquals("release 11", AppStart.luaLog().get(1));
    }

    @Test
    public void startLocationWaitsOutAFailedFix() throws Exception {
        BaiduSDK.StartLocation(15);
        // Three seconds without a fix send nothing, not even a failure or a release.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(AppStart.luaLog().isEmpty());

        setGpsFix(39.9, 116.4);
        // Once a fix exists, two more seconds are enough for the client to find it and answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("release 15", AppStart.luaLog().get(1));
        // The call line comes first and holds the fix set above.
        assertEquals(39.9, new JSONObject(AppStart.luaLog().get(0).substring("call 15 ".length())).getDouble("dwLatiude"), 1e-9);
    }

    @Test
    public void answersNotOkWithLocationOffOrItsOpIgnored() throws Exception {
        setGpsFix(39.9, 116.4);
        // A fix exists, but with GPS disabled the answer is ok false with no coordinates.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        BaiduSDK.StartLocation(12);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(Arrays.asList("call 12 {\"ok\":false}", "release 12"), AppStart.luaLog());
        // GPS is turned back on so the rounds below test only the AppOps mode.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // Ops 1 and 2 are set to ignored one at a time, and each one alone must make the answer
        // fail.
        for (int op : Arrays.asList(1, 2)) {
            // Clearing the log each round limits luaLog to this round's two lines.
            ShadowLog.clear();
            shadowOf(appOps).setMode(op, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
            BaiduSDK.StartLocation(13);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertEquals(Arrays.asList("call 13 {\"ok\":false}", "release 13"), AppStart.luaLog());
            // Restoring the mode means the next round tests only its own op.
            shadowOf(appOps).setMode(op, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        }
    }

    @Test
    public void getDistanceMeasuresFromTheLastFix() {
        // Before any fix has been recorded, the distance is -1.
        assertEquals(-1, BaiduSDK.GetDistance(39.9f, 116.4f));

        setGpsFix(39.9, 116.4);
        BaiduSDK.StartLocation(14);
        // idle runs only the work already due; a distance of 0 below shows that was enough to
        // record the existing fix.
        shadowOf(Looper.getMainLooper()).idle();

        // 0.01 degrees of latitude due north is about 1111 metres, since one degree of latitude is
        // about 111.1 km; the result is in whole metres.
        assertEquals(1111, BaiduSDK.GetDistance(39.91f, 116.4f));
        assertEquals(0, BaiduSDK.GetDistance(39.9f, 116.4f));
        // 255 is outside the ±90 range of latitude and the ±180 range of longitude, and a 255 in
        // either position gives -1.
        assertEquals(-1, BaiduSDK.GetDistance(255f, 116.4f));
        assertEquals(-1, BaiduSDK.GetDistance(39.9f, 255f));
    }

    private void setGpsFix(double latitude, double longitude) {
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, LocationUtilsTest.fix(LocationManager.GPS_PROVIDER, latitude, longitude));
    }

    /** The Geocoder that BaiduSDK's location client asks for addresses. */
    private static Geocoder geocoder() throws Exception {
        // mLocClient is private and is read from the instance created at launch, so the app must
        // be launched before this runs.
        Field client = BaiduSDK.class.getDeclaredField("mLocClient");
        client.setAccessible(true);
        Object locationClient = client.get(BaiduSDK.baiduSdkInstance);
        // The field is looked up on the client's runtime class, so the test needs no compile-time
        // access to that type.
        Field geocoder = locationClient.getClass().getDeclaredField("geocoder");
        geocoder.setAccessible(true);
        return (Geocoder) geocoder.get(locationClient);
    }
}
