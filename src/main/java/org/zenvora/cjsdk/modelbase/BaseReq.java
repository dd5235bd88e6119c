package org.zenvora.cjsdk.modelbase;

/**
 * A request sent to or received from the CJ app.
 */
public abstract class BaseReq
{
}
