/*
 * Stand-in for the cocos2d-x engine's Cocos2dxLuaJavaBridge, which no registry serves. There is no
 * Lua VM here: what Lua would get is written to the Android log under the tag TAG, so that a
 * caller can read it.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {

    public static final String TAG = "Cocos2dxLuaJavaBridge";

    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        Log.i(TAG, "call " + luaFunctionId + " " + value);
        // Always 0 here; the engine returns the Lua function's result.
        return 0;
    }

    public static int releaseLuaFunction(int luaFunctionId) {
        Log.i(TAG, "release " + luaFunctionId);
        return 0;
    }
}
