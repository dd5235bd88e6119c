/*
 * Two callbacks, one for each direction of traffic, that an app implements to receive messages
 * from the CJ app.
 */
package org.zenvora.cjsdk.api;

import org.zenvora.cjsdk.modelbase.BaseReq;
import org.zenvora.cjsdk.modelbase.BaseResp;

/**
 * Receives the requests and responses that ICJAPI.handleIntent reads from an incoming intent.
 */
public interface ICJAPIEventHandler
{
  void onReq(BaseReq req);

  void onResp(BaseResp resp);
}
