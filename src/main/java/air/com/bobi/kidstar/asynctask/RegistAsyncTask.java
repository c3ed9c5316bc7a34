/*
 * Registers a new account with phone and password, showing a progress dialog while UserDao.regist
 * runs in the background. When the reply code is "200" and "result" is "1", it clears the web view
 * cache and builds a UserBean from fixed defaults: the phone as nickname, sex 0, valid "1", sync
 * flag "0" and a head path under addStars. It then gets a community user and calls
 * ThirdPartyLoginActivity.UploadAndDownloadData with false as the last argument. Any other
 * "result" shows the already-registered message.
 */
package air.com.bobi.kidstar.asynctask;

import air.com.bobi.kidstar.activity.ThirdPartyLoginActivity;
import air.com.bobi.kidstar.bean.UserBean;
import air.com.bobi.kidstar.controller.dao.UserDao;
import air.com.bobi.kidstar.controller.utils.FileUtil;
import air.com.bobi.kidstar.controller.utils.ToastUtil;
import air.com.bobi.kidstar.model.RequestResult;
import air.com.bobi.kidstar.tools.DataUtil;
import air.com.bobi.kidstar.tools.ShowDialogUtil;
import air.com.bobi.kidstar.tools.Tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Environment;

import com.bobi.kidstar.R;
import com.umeng.comm.core.beans.CommUser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistAsyncTask extends
		AsyncTask<String, String, RequestResult> {
	private AlertDialog dlg;
	private Activity activity;
	private String phone, password;
	
	public RegistAsyncTask(Activity activity, String phone, String password) {
		this.activity = activity;
		this.phone = phone;
		this.password = password;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dlg = ShowDialogUtil.getShowDialog(activity,
				R.layout.dialog_progressbar, 0, 0, false);
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (dlg != null && dlg.isShowing()) {
			dlg.dismiss();
		}
		dlg = null;
	}
	
	@Override
	protected RequestResult doInBackground(String... params) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("username", phone);
		map.put("password", password);
		return new UserDao().regist(map);
	}
	
	@Override
	protected void onPostExecute(RequestResult result) {
		super.onPostExecute(result);
		if (dlg != null && dlg.isShowing()) {
			dlg.dismiss();
		}
		// The dialog is closed before any toast or hand-off below.
		dlg = null;
		if ("200".equals(result.getCode())) {
			try {
				JSONObject json = new JSONObject(result.getData());
				if ("1".equals(json.optString("result"))) {
					FileUtil.clearWebViewCacheOfYouzan(activity);
					json.optJSONObject("user");
					String str_type = "";
					// str_type is empty, so userid is the phone number, e.g. 12345 gives head
					// <external storage>/addStars/12345.png.
					String userid = str_type + phone;
					UserBean bean = new UserBean();
					bean.userid = userid;
					bean.nickname = phone;
					bean.password = password;
					bean.head = Environment.getExternalStorageDirectory()
							+ "/addStars/" + userid + ".png";
					bean.time = Tools.getDate(System.currentTimeMillis());
					bean.type = 4;
					bean.sex = 0;
					bean.is_valid = "1";
					bean.syncflag = "0";
					CommUser cUser = DataUtil.getUser(activity, bean.userid,
							bean.type, bean.nickname, bean.head, bean.sex);
					ThirdPartyLoginActivity.UploadAndDownloadData(activity,
							cUser, bean, "", false);
				} else {
					ToastUtil.showMsg(activity
							.getString(R.string.getyzm_msg_registered));
				}
			} catch (JSONException e) {
				// A JSON parse failure is only printed; no message reaches the user.
				e.printStackTrace();
			}
		} else {
			// With a non-200 code the result data is shown as the message.
			ToastUtil.showMsg(result.getData());
		}
	}
}
