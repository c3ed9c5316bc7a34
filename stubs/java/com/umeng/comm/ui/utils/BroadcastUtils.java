// Stand-in for the Umeng community SDK: tells the community screens that the user changed.
package com.umeng.comm.ui.utils;

import android.content.Context;
import android.content.Intent;

import com.umeng.comm.core.beans.CommUser;

public class BroadcastUtils {

	public static void sendUserUpdateBroadcast(Context context, CommUser user) {
		Intent intent = new Intent("com.umeng.comm.action.USER_UPDATE");
		intent.putExtra("user", user);
		context.sendBroadcast(intent);
	}
}
