// Stand-in for the Umeng community SDK: short toasts, by text or by string resource name.
package com.umeng.comm.core.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastMsg {

	public static void showShortMsgByResName(Context context, String resName) {
		int id = context.getResources().getIdentifier(resName, "string", context.getPackageName());
		if (id != 0) {
			Toast.makeText(context, id, Toast.LENGTH_SHORT).show();
		}
	}

	public static void showShortMsg(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
