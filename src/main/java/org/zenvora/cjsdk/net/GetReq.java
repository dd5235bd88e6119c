/*
 * Request base class whose getMethod reports TYPE.GET for every subclass.
 */
package org.zenvora.cjsdk.net;

public abstract class GetReq extends NetBaseReq {

	@Override
	public TYPE getMethod() {
		return TYPE.GET;
	}

}
