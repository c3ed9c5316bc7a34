/*
 * Asks the server whether a phone number is already registered, then either continues sign-up or
 * offers a choice in a dialog. doInBackground sends the number given to execute as "username"
 * through UserDao.userIsExist, while a progress dialog shown in onPreExecute stays up until
 * onPostExecute or onCancelled dismisses it. On a code other than "200", the result data is shown
 * as a toast; otherwise the "error" field of the JSON body picks the branch.
 */
package air.com.bobi.kidstar.asynctask;

import air.com.bobi.kidstar.activity.GetYZMActivity;
import air.com.bobi.kidstar.activity.ThirdPartyLoginActivity;
import air.com.bobi.kidstar.controller.dao.UserDao;
import air.com.bobi.kidstar.controller.utils.ToastUtil;
import air.com.bobi.kidstar.model.RequestResult;
import air.com.bobi.kidstar.tools.ShowDialogUtil;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import com.bobi.kidstar.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckPhoneIsExistAsyncTask  extends AsyncTask<String, String, RequestResult>{
	private ThirdPartyLoginActivity activity;
	private AlertDialog dlg;
	private String phone;
	private String code;

	public CheckPhoneIsExistAsyncTask(ThirdPartyLoginActivity act, String _phone, String _code){
		activity = act;
		phone = _phone;
		code = _code;
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dlg = ShowDialogUtil.getShowDialog(activity, R.layout.dialog_progressbar, 0, 0, false);
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		if(dlg != null && dlg.isShowing()){
			dlg.dismiss();
		}
		dlg = null;
	}
	
	@Override
	protected RequestResult doInBackground(String... params) {
		
		Map<String, String> map = new HashMap<String, String>();
		// The checked number comes from execute's first argument, not from the phone field
		// forwarded later.
		map.put("username", params[0]);
		UserDao userDao = new UserDao();
		RequestResult result = userDao.userIsExist(map);
		return result;
	}
	
	@Override
	protected void onPostExecute(RequestResult result) {
		super.onPostExecute(result);
		if(dlg != null && dlg.isShowing()){
			dlg.dismiss();
		}
		dlg = null;
		if(!"200".equals(result.getCode())){
			ToastUtil.showMsg(result.getData());
			return;
		} 
		try {
			JSONObject json = new JSONObject(result.getData());
			// A missing "error" defaults to "0", so a body without it counts as an unregistered
			// number: {} opens the code screen, while {"error":"1"} opens the dialog.
			String error = json.optString("error", "0");
			if("0".equals(error)){
				//手机号不存在  进入验证码页面
				Intent intent = new Intent(activity, GetYZMActivity.class);						
				// The next screen gets the phone and country code from the constructor, a fixed
				// country name and from_activity 1.
				intent.putExtra("phone", phone);
				intent.putExtra("countryCode", code);
				intent.putExtra("country", "中国");
				intent.putExtra("from_activity", 1);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				ToastUtil.showMsg(activity.getString(R.string.common_yzm_sended));
			}else{
				//手机号已经存在了
				AlertDialog aDialog = new AlertDialog.Builder(activity)
				.setTitle(activity.getString(R.string.common_prompt))
				.setMessage(activity.getString(R.string.login_msg5))
				.setPositiveButton(activity.getString(R.string.common_iknow), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Either button closes the dialog and hands control back to the activity,
						// this one through setRegistjm and the other through setLoginjm.
						activity.setRegistjm();
					}
				})
				.setNegativeButton(activity.getString(R.string.common_goto_login), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						activity.setLoginjm();
					}
				})
				.create();
				aDialog.show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ToastUtil.showMsg(activity.getString(R.string.common_json_exception));
		}
		
	}
	

}
