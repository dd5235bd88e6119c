/*
 * Checks PackageUtils against Robolectric's package manager. It covers the facts reported about
 * this app, the split of installed packages by the system flag, and the null-context results,
 * which are null or, for the package name, an empty string. Extra packages are installed through
 * the shadow with only a name and application flags.
 */
package com.velrebex.libstat.a.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.cocos2dx.cpp.AppStart;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PackageUtilsTest {

    @Test
    public void tellsThisAppsPackageFacts() throws Exception {
        Context app = AppStart.launch().get();

        // Expects the app's own package name, a version name of 1.0 and the fixed SDK version
        // string 1.0.7.
        assertEquals("com.velrebex.dongxiangmj", PackageUtils.getPackageInfo(app).packageName);
        assertEquals("com.velrebex.dongxiangmj", PackageUtils.getPackageName(app));
        assertEquals("1.0", PackageUtils.getVersionName(app));
        assertEquals("1.0.7", PackageUtils.getSdkVersion());
    }

    @Test
    public void splitsInstalledPackagesBySystemFlag() throws Exception {
        Context app = AppStart.launch().get();
        // One package has no flags and one has FLAG_SYSTEM, so each list must hold exactly one of
        // the two.
        install(app, "com.example.game", 0);
        install(app, "com.example.dialer", ApplicationInfo.FLAG_SYSTEM);

        // Other installed packages, such as the app itself, may appear as well, so the test checks
        // only whether these two names are present.
        List<String> user = names(PackageUtils.getNonSystemPackages(app));
        List<String> system = names(PackageUtils.getSystemPackages(app));

        assertTrue(user.contains("com.example.game"));
        assertFalse(user.contains("com.example.dialer"));
        assertTrue(system.contains("com.example.dialer"));
        assertFalse(system.contains("com.example.game"));
    }

    @Test
    public void nullContextGivesNoInfo() {
        // Each lookup must return its empty result rather than throw when there is no context.
        assertNull(PackageUtils.getPackageInfo(null));
        assertEquals("", PackageUtils.getPackageName(null));
        assertNull(PackageUtils.getVersionName(null));
        assertNull(PackageUtils.getNonSystemPackages(null));
        assertNull(PackageUtils.getSystemPackages(null));
    }

    /**
     * applicationInfo is filled in because the system flag is read from its flags field.
     */
    private static void install(Context context, String name, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.flags = flags;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    /**
     * Reduces package infos to their names so presence can be checked with contains; a null list
     * would throw here.
     */
    private static List<String> names(List<PackageInfo> infos) {
        List<String> names = new ArrayList<String>();
        for (PackageInfo info : infos) {
            names.add(info.packageName);
        }
        return names;
    }
}
