package org.zenvora.cjsdk.api;

import android.content.Intent;

import org.zenvora.cjsdk.modelbase.BaseReq;
import org.zenvora.cjsdk.modelbase.BaseResp;

/**
 * Contract for talking to the CJ app: registration, install and API-level checks, and sending
 * requests and responses. handleIntent passes incoming results to the handler.
 */
public abstract interface ICJAPI
{
  public abstract boolean handleIntent(Intent paramIntent, ICJAPIEventHandler paramIWXAPIEventHandler);
  
  public abstract boolean isCJAppInstalled();
  
  public abstract boolean registerApp();
  
  public abstract boolean openCJApp();
  
  public abstract boolean sendReq(BaseReq paramBaseReq);
  
  public abstract boolean sendResp(BaseResp paramBaseResp);
  
  public abstract void unregisterApp();
  
  public abstract void detach();
  
  public abstract boolean isCJAppSupportAPI();
  
  public abstract int getCJAppSupportAPI();
}
