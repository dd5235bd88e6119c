package org.zenvora.cjsdk.api;

import org.zenvora.cjsdk.modelbase.BaseReq;
import org.zenvora.cjsdk.modelbase.BaseResp;

/**
 * Receives the requests and responses that ICJAPI.handleIntent reads from an incoming intent.
 */
public interface ICJAPIEventHandler
{
  public abstract void onReq(BaseReq paramBaseReq);

  public abstract void onResp(BaseResp paramBaseResp);
}
