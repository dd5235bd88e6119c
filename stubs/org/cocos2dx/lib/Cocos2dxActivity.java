/*
 * Stand-in for the cocos2d-x engine's Cocos2dxActivity, which no registry serves. There is no GL
 * view and no GL thread here: runOnGLThread runs the task on the UI thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {

    public void runOnGLThread(final Runnable runnable) {
        runOnUiThread(runnable);
    }
}
