// Stand-in for the Umeng community SDK: told when a login or logout is done (200 = success).
package com.umeng.comm.core.login;

import com.umeng.comm.core.beans.CommUser;

public interface LoginListener {

	void onStart();

	void onComplete(int stCode, CommUser info);
}
