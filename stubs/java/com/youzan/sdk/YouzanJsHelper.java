// Stand-in for the Youzan web store SDK: calls into the store page. With no store service they do
// nothing, and no link is a WeChat payment.
package com.youzan.sdk;

import android.app.Activity;
import android.webkit.WebView;

public class YouzanJsHelper {

	public static void passUserInfoToJs(WebView webView, String userId, String nickName, String userName,
			int gender, String telephone, String avatar) {
	}

	public static void setWebReady(WebView webView) {
	}

	/** @return true if the link was a WeChat payment and was handled */
	public static boolean handlerWapWeixinPay(Activity activity, String url) {
		return false;
	}
}
