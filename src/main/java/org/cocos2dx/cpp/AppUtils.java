/*
 * Static queries on device state: whether any location provider is on, this app's AppOps mode for
 * an operation, and the SIM subscriber id. The last takes no Context and reads
 * AppActivity.currInstance instead, so it needs the activity to have been created first.
 */
package org.cocos2dx.cpp;

import android.app.AppOpsManager;
import android.content.Context;
import android.location.LocationManager;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.util.Log;

public class AppUtils {

    /** True when GPS or network location is on. */
    public static boolean isLocServiceEnable(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either provider is enough; for example, GPS off and network on gives true.
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /** The AppOpsManager mode of op for this app, e.g. AppOpsManager.MODE_IGNORED. */
    public static int checkOp(Context context, int op, String opName) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // checkOpNoThrow reports a denied op as a mode instead of throwing, and the uid and
        // package name limit the check to this app.
        return appOps.checkOpNoThrow(op, Process.myUid(), context.getPackageName());
    }

    /** The SIM's subscriber id, or "" when it can't be read (Android 10+ refuses it to apps). */
    public static String getSubscriberId() {
        try {
            // A null currInstance, before AppActivity is created, fails here with an exception
            // that this catch doesn't handle.
            TelephonyManager tm = (TelephonyManager) AppActivity.currInstance.getSystemService(Context.TELEPHONY_SERVICE);
            String id = tm.getSubscriberId();
            return id != null ? id : "";
        } catch (SecurityException e) {
            Log.d("AppUtils", "getSubscriberId refused: " + e.getMessage());
            return "";
        }
    }
}
