// Stand-in for the JPush push SDK: there is no push service, so nothing is ever pushed; it only
// records whether the app started push.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	/** True once init has run in this process: push is on. */
	public static boolean started;

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
		started = true;
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
