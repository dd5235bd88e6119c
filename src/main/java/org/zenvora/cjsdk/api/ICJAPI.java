/*
 * Declares the client contract for the CJ app: registration, install and API-support checks,
 * sending requests and responses, and passing incoming intents to a handler.
 */
package org.zenvora.cjsdk.api;

import android.content.Intent;

import org.zenvora.cjsdk.modelbase.BaseReq;
import org.zenvora.cjsdk.modelbase.BaseResp;

public interface ICJAPI
{
  boolean handleIntent(Intent intent, ICJAPIEventHandler handler);
  
  boolean isCJAppInstalled();
  
  boolean registerApp();
  
  boolean openCJApp();
  
  boolean sendReq(BaseReq req);
  
  boolean sendResp(BaseResp resp);
  
  void unregisterApp();
  
  void detach();
  
  boolean isCJAppSupportAPI();
  
  int getCJAppSupportAPI();
}
