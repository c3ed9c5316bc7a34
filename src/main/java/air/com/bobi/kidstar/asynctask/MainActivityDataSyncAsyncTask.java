/*
 * Runs a cloud data sync behind a progress dialog that cannot be dismissed when the home screen
 * exits, then asks the application to close its activities. closeDialog releases both the dialog
 * and the activity reference, and runs on completion and on cancellation.
 */
package air.com.bobi.kidstar.asynctask;

import air.com.bobi.kidstar.MyAppliction;
import air.com.bobi.kidstar.tools.DataUtil;
import air.com.bobi.kidstar.tools.ShowDialogUtil;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;

import com.bobi.kidstar.R;

/**
 * 首页退出 云同步进度框 异步类
 * 
 * 
 */
public class MainActivityDataSyncAsyncTask extends
		AsyncTask<String, String, Void> {

	private Activity activity;
	private AlertDialog pDialog;

	public MainActivityDataSyncAsyncTask(Activity activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// 提示框
		pDialog = ShowDialogUtil.getShowDialog(activity,
				R.layout.dialog_progressbar, 0, 0, false);
		// setCancelable(false) stops the back key from dismissing the dialog while the sync runs.
		pDialog.setCancelable(false);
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
		// closeDialog has already nulled activity, so only the application instance is used here.
		MyAppliction.getInstance().closeActivity();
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
		pDialog = null;
		activity = null;
	}

}
