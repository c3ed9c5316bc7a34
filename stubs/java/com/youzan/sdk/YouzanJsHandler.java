// Stand-in for the Youzan web store SDK: what the store page asks of the app.
package com.youzan.sdk;

public interface YouzanJsHandler {

	void onCheckUserInfo();

	void onGetShareData(YouzanShareData data);

	void onWebReady();
}
