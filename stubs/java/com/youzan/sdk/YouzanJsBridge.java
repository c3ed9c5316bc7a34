// Stand-in for the Youzan web store SDK: the JavaScript interface of the store page. With no store
// service there is no store script to call it, so its handler is never called.
package com.youzan.sdk;

public class YouzanJsBridge {

	public YouzanJsBridge(YouzanJsHandler handler) {
	}
}
