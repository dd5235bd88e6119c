/*
 * Reads this app's own package data and lists installed packages split by the system flag, using
 * the PackageManager. Methods taking a Context return null when it is null or the lookup fails,
 * except getPackageName, which returns "" instead. The two list methods walk the same
 * installed-package listing with opposite tests on FLAG_SYSTEM.
 */
package com.velrebex.libstat.a.b;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class PackageUtils {
    public static PackageInfo getPackageInfo(Context context) {
        PackageInfo pi = null;

        if (context != null) {
            PackageManager pm = context.getPackageManager();
            try {
                // Flags 0 asks for no extra sections. A NameNotFoundException is printed and
                // leaves pi null.
                pi = pm.getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        return pi;
    }

    public static String getPackageName(Context context) {
        PackageInfo pi = getPackageInfo(context);
        // Falls back to "" rather than null so callers can use the result directly.
        return pi != null ? pi.packageName : "";
    }

    public static String getVersionName(Context context) {
        String result = null;
        if (context != null) {
            PackageInfo pi = getPackageInfo(context);
            // Keeps null when the package info could not be read.
            result = pi != null ? pi.versionName : result;
        }
        return result;
    }



    public static String getSdkVersion() {
        // A fixed string; it does not read anything from the device.
        return "1.0.7";
    }

    /**
     * 获取当前手机上已经安装的非系统默认APP应用程序。如果想要获取全部了话，那么就将ApplicationInfo.FLAG_SYSTEM这一位忽略掉就可以了
     */
    public static List<PackageInfo> getNonSystemPackages(Context context) {
        List<PackageInfo> result = null;
        if (context != null) {
            PackageManager pm = context.getPackageManager();
            List<PackageInfo> pis = pm.getInstalledPackages(0);
            // Sized to the full listing plus one, so adding never regrows the list even if every
            // package passes.
            result = new ArrayList<PackageInfo>(pis.size() + 1);
            for (PackageInfo info : pis) {
                // A clear FLAG_SYSTEM bit marks a non-system app. Packages with the bit set go to
                // getSystemPackages instead.
                if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    result.add(info);
                }
            }
        }
        return result;
    }

    /**
     * 通过标志位，获取当前手机上已经安装的系统默认APP
     */
    public static List<PackageInfo> getSystemPackages(Context context) {
        List<PackageInfo> result = null;
        if (context != null) {
            PackageManager pm = context.getPackageManager();
            List<PackageInfo> pis = pm.getInstalledPackages(0);
            result = new ArrayList<PackageInfo>(pis.size() + 1);
            for (PackageInfo info : pis) {
                // The exact complement of the test in getNonSystemPackages, so the two lists
                // together cover every installed package once.
                if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    result.add(info);
                }
            }
        }
        return result;
    }

}
