/*
 * Launches AppActivity through Robolectric after resetting the static fields that WechatSDK,
 * LocationUtils and WXEntryActivity keep between tests, and reads back what Lua received from the
 * captured log. Tests call launch first, drive the app, then read luaLog.
 */
package org.cocos2dx.cpp;

import android.util.Log;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Starts the app as Android would, in a fresh process: the SDKs' static state is cleared first. */
public class AppStart {

    public static ActivityController<AppActivity> launch() throws Exception {
        clear("org.cocos2dx.sdk.WechatSDK", "iwxapi", null);
        clear("org.cocos2dx.cpp.LocationUtils", "st_instance", null);
        // Resetting to zero means a test's first login reply never falls inside the 100 ms window
        // that WXEntryActivityTest relies on.
        clear("com.velrebex.dongxiangmj.wxapi.WXEntryActivity", "wechatLoginTagTime", 0L);
        // After clearing the log, luaLog holds only lines written from this launch on.
        ShadowLog.clear();
        // setup runs create, start and resume, so AppActivity.onCreate has created the SDKs by the
        // time launch returns.
        return Robolectric.buildActivity(AppActivity.class).setup();
    }

    /**
     * Throws if the class or field can't be found, which fails every test that launches.
     */
    private static void clear(String className, String fieldName, Object value) throws Exception {
        Field field = Class.forName(className).getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** What the Lua side received through Cocos2dxLuaJavaBridge, in order: "call ID JSON" or "release ID". */
    public static List<String> luaLog() {
        List<String> lines = new ArrayList<String>();
        // Only lines with the bridge's tag are kept, in the order they were logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxLuaJavaBridge.TAG)) {
            lines.add(item.msg);
        }
        return lines;
    }
}
