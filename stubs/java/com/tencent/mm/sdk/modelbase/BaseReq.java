// Stand-in for the WeChat SDK: a request sent to WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	/** Names the request, so its answer can be matched to it. */
	public String transaction;
}
