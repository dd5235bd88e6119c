/*
 * Replacement for the Baidu map SDK's initializer, which no registry serves. The replacement
 * location and distance classes need nothing set up, so initialize does nothing.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context context) {
    }
}
