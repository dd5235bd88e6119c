/*
 * Checks LocationUtils against Robolectric's location manager: which provider's last known fix it
 * reports, its longitude-first text, and when it opens the location settings screen. Each test
 * launches a fresh app, then sets provider states and fixes on the shadow before calling the
 * static methods.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class LocationUtilsTest {

    private AppActivity app;
    private ShadowLocationManager locations;

    @Before
    public void start() throws Exception {
        app = AppStart.launch().get();
        locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    }

    @Test
    public void givesLongitudeThenLatitudeOfTheGpsFix() {
        // GPS keeps its default state, which checkGPSIsOpen reports as on, and only the GPS
        // provider gets a fix.
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 39.916527, 116.397128));

        assertTrue(LocationUtils.checkGPSIsOpen());
        // Longitude comes first, then latitude, separated by a comma.
        assertEquals("116.397128,39.916527", LocationUtils.getLatitudeAndLongitude());
        // With GPS on, no settings screen is opened.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void withGpsOffOpensSettingsAndUsesTheNetworkFix() {
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 30.5, 114.25));

        assertFalse(LocationUtils.checkGPSIsOpen());
        // 114.25 and 30.5 come out as 114.250000 and 30.500000, so the format always has six
        // decimals.
        assertEquals("114.250000,30.500000", LocationUtils.getLatitudeAndLongitude());
        // GPS being off sends the user to settings even though a network fix was found.
        assertSettingsOpened();
    }

    @Test
    public void withoutProviderOrFixGivesEmptyAndOpensSettings() {
        // With no fix set anywhere, the result is empty and the settings screen still opens.
        assertEquals("", LocationUtils.getLatitudeAndLongitude());
        assertSettingsOpened();

        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // A fix held by a disabled GPS provider is not used, so the result stays empty.
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 1, 2));
        assertEquals("", LocationUtils.getLatitudeAndLongitude());
        assertSettingsOpened();
    }

    private void assertSettingsOpened() {
        // Pops the next started activity; if none was started, the intent is null and the test
        // fails with an exception.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, intent.getAction());
    }

    /** A last known fix of the given provider, as Android's LocationManager keeps it. */
    public static Location fix(String provider, double latitude, double longitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(12);
        return location;
    }
}
