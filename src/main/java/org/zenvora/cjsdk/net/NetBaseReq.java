/*
 * Each request names its HTTP method through getMethod, chosen from TYPE, whose only value is GET.
 */
package org.zenvora.cjsdk.net;

/**
 * A network request; subclasses such as GetReq fix its HTTP method.
 */
public abstract class NetBaseReq {

	public enum TYPE {
		GET
	}

	public abstract TYPE getMethod();

}
