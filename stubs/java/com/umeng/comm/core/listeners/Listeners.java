// Stand-in for the Umeng community SDK: its callbacks, and the click listener that logs in first.
package com.umeng.comm.core.listeners;

import android.content.Context;
import android.view.View;

import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.login.LoginListener;
import com.umeng.comm.core.login.Loginable;
import com.umeng.comm.core.nets.Response;
import com.umeng.comm.core.sdkmanager.LoginSDKManager;
import com.umeng.comm.core.utils.CommonUtils;

public class Listeners {

	public interface FetchListener<T> {
		void onStart();

		void onComplete(T result);
	}

	public static abstract class SimpleFetchListener<T> implements FetchListener<T> {
		@Override
		public void onStart() {
		}
	}

	public interface CommListener {
		void onStart();

		void onComplete(Response response);
	}

	/** Runs doAfterLogin once the registered Loginable has logged the user in. */
	public static abstract class LoginOnViewClickListener implements View.OnClickListener {

		@Override
		public void onClick(final View v) {
			final Context context = v.getContext();
			Loginable loginable = LoginSDKManager.getInstance().getCurrentSDK();
			if (loginable.isLogined(context)) {
				doAfterLogin(v);
				return;
			}
			loginable.login(context, new LoginListener() {
				@Override
				public void onStart() {
				}

				@Override
				public void onComplete(int stCode, CommUser info) {
					if (stCode == 200 && info != null) {
						CommonUtils.saveLoginUserInfo(context, info);
						doAfterLogin(v);
					}
				}
			});
		}

		protected abstract void doAfterLogin(View v);
	}
}
