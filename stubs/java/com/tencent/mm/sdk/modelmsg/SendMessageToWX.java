// Stand-in for the WeChat SDK: the request that shares a message.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class SendMessageToWX {

	public static class Req extends BaseReq {

		public WXMediaMessage message;
		/** 0 = a chat, 1 = the moments timeline. */
		public int scene;
	}
}
