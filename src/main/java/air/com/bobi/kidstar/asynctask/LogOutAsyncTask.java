/*
 * Logs the user out from the settings screen. onPreExecute shows a progress dialog, doInBackground
 * runs a cloud data sync, and onPostExecute closes the dialog, clears the stored "isLogin" flag
 * and asks the current login SDK to log out. When that logout reports completion, the listener
 * logs out of the community SDK and disables push. The settings activity's onResume is then called
 * directly to refresh it; this call is made right after the logout request is issued, not from
 * inside the listener.
 */
package air.com.bobi.kidstar.asynctask;

import air.com.bobi.kidstar.activity.SettingActivityNew;
import air.com.bobi.kidstar.controller.utils.SharedPreferencesUtil;
import air.com.bobi.kidstar.tools.DataUtil;
import air.com.bobi.kidstar.tools.ShowDialogUtil;

import android.app.AlertDialog;
import android.os.AsyncTask;

import com.bobi.kidstar.R;
import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.login.LoginListener;
import com.umeng.comm.core.push.Pushable;
import com.umeng.comm.core.sdkmanager.LoginSDKManager;
import com.umeng.comm.core.sdkmanager.PushSDKManager;
import com.umeng.comm.core.utils.CommonUtils;

/**
 * 退出登录 异步类
 * 
 * 
 */
public class LogOutAsyncTask extends AsyncTask<String, String, Void> {

	private SettingActivityNew activity;
	private AlertDialog pDialog;

	public LogOutAsyncTask(SettingActivityNew activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// 提示框
		pDialog = ShowDialogUtil.getShowDialog(activity,
				R.layout.dialog_progressbar, 0, 0, false);
	}

	@Override
	protected Void doInBackground(String... params) {
		// 云同步
		DataUtil.dataSync(activity);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		closeDialog();
		// The login flag is cleared before the SDK logout is even started.
		SharedPreferencesUtil.putBoolean("isLogin", false);
		LoginSDKManager.getInstance().getCurrentSDK()
				.logout(activity, new LoginListener() {

					@Override
					public void onStart() {
					}

					@Override
					public void onComplete(int stCode,
							CommUser info) {
						// 用友盟登出
						CommonUtils.logout(activity);
						// 关闭推送
						Pushable pushable = PushSDKManager.getInstance()
								.getCurrentSDK();
						// Push is disabled only inside onComplete, so it depends on the SDK
						// calling back.
						pushable.disable();
					}
				});
		activity.onResume();
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		closeDialog();
	}

	/** 关闭提示框 */
	private void closeDialog() {
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}
		// Reset after dismissing, so a repeated call skips the dismiss.
		pDialog = null;
	}

}
