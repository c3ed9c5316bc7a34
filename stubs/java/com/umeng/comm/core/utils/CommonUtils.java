// Stand-in for the Umeng community SDK: the logged-in community user, kept in the app's own preferences.
package com.umeng.comm.core.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.umeng.comm.core.beans.CommConfig;
import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.beans.Source;

public class CommonUtils {

	/** The code the stand-in gives a request that could not reach the network. */
	private static final int NETWORK_ERROR = -1;

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("umeng_comm_login_user", Context.MODE_PRIVATE);
	}

	/** The logged-in user, as saved; a user with no id when nobody is logged in. */
	public static CommUser getLoginUser(Context context) {
		SharedPreferences sp = prefs(context);
		CommConfig config = CommConfig.getConfig();
		String id = sp.getString("id", null);
		if (!TextUtils.equals(id, config.loginedUser.id)) {
			CommUser user = new CommUser();
			if (id != null) {
				user.id = id;
				user.name = sp.getString("name", null);
				user.iconUrl = sp.getString("iconUrl", null);
				String gender = sp.getString("gender", null);
				user.gender = gender == null ? null : CommUser.Gender.valueOf(gender);
				String source = sp.getString("source", null);
				user.source = source == null ? null : Source.valueOf(source);
			}
			config.loginedUser = user;
		}
		return config.loginedUser;
	}

	public static boolean isLogin(Context context) {
		return !TextUtils.isEmpty(getLoginUser(context).id);
	}

	public static void saveLoginUserInfo(Context context, CommUser user) {
		prefs(context).edit()
				.putString("id", user.id)
				.putString("name", user.name)
				.putString("iconUrl", user.iconUrl)
				.putString("gender", user.gender == null ? null : user.gender.name())
				.putString("source", user.source == null ? null : user.source.name())
				.commit();
		CommConfig.getConfig().loginedUser = user;
	}

	public static void logout(Context context) {
		prefs(context).edit().clear().commit();
		CommConfig.getConfig().loginedUser = new CommUser();
	}

	public static boolean isNetworkErr(int errCode) {
		return errCode == NETWORK_ERROR;
	}
}
