// Stand-in for the Umeng community SDK: the login the app provides to the community.
package com.umeng.comm.core.login;

import android.content.Context;

public interface Loginable {

	void login(Context context, LoginListener listener);

	boolean isLogined(Context context);

	void logout(Context context, LoginListener listener);
}
