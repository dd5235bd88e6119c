package org.zenvora.cjsdk.modelbase;

/**
 * A response sent to or received from the CJ app.
 */
public abstract class BaseResp
{
}
