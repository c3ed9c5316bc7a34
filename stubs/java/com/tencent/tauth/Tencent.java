// Stand-in for the QQ SDK: there is no QQ here, so a share is accepted and goes nowhere (its params
// are kept in lastParams, for tests to see what was sent); the listener is told so later, on the
// main thread.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Tencent {

	public static Bundle lastParams;

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
		lastParams = params;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(null);
			}
		});
	}
}
