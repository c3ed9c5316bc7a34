/*
 * Completes a community login by fetching the user's nickname from the server and, if that name
 * passes a check, recording the login locally. doInBackground sends the CommUser's id and name
 * through UserDao.getName. onPostExecute runs on the UI thread and replaces cUser.name with the
 * returned "name". When StringUtil.checkNickNameOfUmeng accepts that name, it reports completion
 * to the static MainActivity.loginListener, logs the user, writes login state to shared
 * preferences, broadcasts for topic data and finishes the activity. A rejected name ends the task
 * with no preferences written and the activity left open.
 */
package air.com.bobi.kidstar.asynctask;

import air.com.bobi.kidstar.activity.MainActivity;
import air.com.bobi.kidstar.bean.UserBean;
import air.com.bobi.kidstar.controller.dao.UserDao;
import air.com.bobi.kidstar.controller.utils.SharedPreferencesUtil;
import air.com.bobi.kidstar.controller.utils.StringUtil;
import air.com.bobi.kidstar.controller.utils.ToastUtil;
import air.com.bobi.kidstar.model.RequestResult;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.bobi.kidstar.R;
import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.utils.CommonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetNickNameAsyncTask extends AsyncTask<String, String, RequestResult>{
	private CommUser cUser;
	private Activity activity;
	private UserBean user;
	
	public GetNickNameAsyncTask(Activity activity, CommUser _cUser, UserBean user){
		this.activity = activity;
		cUser = _cUser;
		this.user = user;
	}

	@Override
	protected RequestResult doInBackground(String... params) {
		UserDao userDao = new UserDao();
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", String.valueOf(cUser.id));
		map.put("name", cUser.name);
		return userDao.getName(map);
	}
	
	@Override
	protected void onPostExecute(RequestResult result) {
		super.onPostExecute(result);
		Log.e(this.getClass().getSimpleName(), "currentThread4=====>>"+Thread.currentThread().getName());
		if("200".equals(result.getCode())){
			try {
				JSONObject json = new JSONObject(result.getData());
				// optString without a default gives "" when "name" is missing, so the user's name
				// is overwritten with an empty string before the check runs.
				cUser.name = json.optString("name");
				
				if(StringUtil.checkNickNameOfUmeng(cUser.name)){
					//通知登录监听登录完成
					MainActivity.loginListener.onComplete(200, cUser);
					printUserInfo(cUser, activity);
					SharedPreferences.Editor editor = SharedPreferencesUtil.getSharedPreferences().edit();
					// The head path is stored under the user id plus "_head", so user 42 gives the
					// key "42_head"; commit writes synchronously, so the values are on disk before
					// the broadcast and finish.
					editor.putString(user.userid+"_head", user.head);
					editor.putString("user_id", user.userid);
					editor.putBoolean("isLogin", true);
					editor.commit();
					activity.sendBroadcast(new Intent("action_get_topicdata"));
					activity.finish();
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.showMsg(activity.getString(R.string.common_json_exception));
			}
		}else{
			// On a failed request the user objects are released; activity is released below in
			// every case.
			cUser = null;
			user = null;
		}
		activity = null;
	}
	
	/**
	 * Logs each CommUser field at error level, plus the id of the user that CommonUtils reports as
	 * logged in for the activity.
	 */
	private void printUserInfo(CommUser cUser, Activity activity){
		Log.e(this.getClass().getSimpleName(), "===============微社区登录信息==================");
		Log.e(this.getClass().getSimpleName(), "============>>id " + cUser.id);
		Log.e(this.getClass().getSimpleName(), "============>>name " + cUser.name);
		Log.e(this.getClass().getSimpleName(), "============>>age " + cUser.age );
		Log.e(this.getClass().getSimpleName(), "============>>customField " + cUser.customField);
		Log.e(this.getClass().getSimpleName(), "============>>fansCount " + cUser.fansCount);
		Log.e(this.getClass().getSimpleName(), "============>>feedCount " + cUser.feedCount);
		Log.e(this.getClass().getSimpleName(), "============>>followCount " + cUser.followCount);
		Log.e(this.getClass().getSimpleName(), "============>>iconUrl " + cUser.iconUrl);
		Log.e(this.getClass().getSimpleName(), "============>>level " + cUser.level);
		Log.e(this.getClass().getSimpleName(), "============>>levelTitle " + cUser.levelTitle);
		Log.e(this.getClass().getSimpleName(), "============>>status " + cUser.status);
		Log.e(this.getClass().getSimpleName(), "============>>unReadCount " + cUser.unReadCount);
		Log.e(this.getClass().getSimpleName(), "============>>describeContents " + cUser.describeContents());
		Log.e(this.getClass().getSimpleName(), "============>>gender " + cUser.gender);
		Log.e(this.getClass().getSimpleName(), "============>>source " + cUser.source);
		Log.e(this.getClass().getSimpleName(), "============>>isFollowed " + cUser.isFollowed);
		Log.e(this.getClass().getSimpleName(), "============>>isFollowed " + cUser.isFollowed);
		Log.e(this.getClass().getSimpleName(), "=====================LoginUser id " + CommonUtils.getLoginUser(activity).id + "======================");
		Log.e(this.getClass().getSimpleName(), "==============================================");
	}
}
