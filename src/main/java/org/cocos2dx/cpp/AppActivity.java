/*
 * Hosts the game and, on creation, publishes itself in currInstance before creating the location
 * SDK and the WeChat API. On destruction it shuts the location SDK down before the activity itself
 * goes away.
 */
package org.cocos2dx.cpp;

import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.sdk.BaiduSDK;
import org.cocos2dx.sdk.WechatSDK;

/**
 * The game's activity. The static SDK entry points that Lua calls reach the app through
 * currInstance.
 */
public class AppActivity extends Cocos2dxActivity {

    public static AppActivity currInstance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the SDKs are created, so anything they do during creation already finds the
        // activity.
        currInstance = this;

        new BaiduSDK();
        // The share methods send through the API that this creates and registers.
        WechatSDK.getInstanceIWXAPI();
    }

    @Override
    protected void onDestroy() {
        // The location SDK stops first, so no later fix reaches Lua; AppActivityTest checks this.
        BaiduSDK.baiduSdkInstance.onDestroy();
        super.onDestroy();
    }
}
