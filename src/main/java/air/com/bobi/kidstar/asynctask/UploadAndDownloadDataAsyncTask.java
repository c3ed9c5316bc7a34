/*
 * Finishes a community login in two background steps. First, DataUtil.uploadAndDownloadData runs
 * with the app user, head icon URL and hasUser. Then UserDao.getName is asked for a name keyed by
 * the community user's id and name. On a "200" reply, the returned name replaces cUser.name and
 * must pass StringUtil.checkNickNameOfUmeng. If it passes, MainActivity's login listener is told,
 * the user's head, id and login flag go into shared preferences, a topic-data broadcast is sent
 * and the activity finishes. A progress dialog spans the task until onPostExecute or onCancelled.
 */
package air.com.bobi.kidstar.asynctask;

import air.com.bobi.kidstar.activity.MainActivity;
import air.com.bobi.kidstar.bean.UserBean;
import air.com.bobi.kidstar.controller.dao.UserDao;
import air.com.bobi.kidstar.controller.utils.SharedPreferencesUtil;
import air.com.bobi.kidstar.controller.utils.StringUtil;
import air.com.bobi.kidstar.controller.utils.ToastUtil;
import air.com.bobi.kidstar.model.RequestResult;
import air.com.bobi.kidstar.tools.DataUtil;
import air.com.bobi.kidstar.tools.ShowDialogUtil;

import android.app.Activity;
import android.app.AlertDialog;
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

public class UploadAndDownloadDataAsyncTask extends AsyncTask<String, String, RequestResult>
{
	private Activity activity;
	private CommUser cUser;
	private UserBean user;
	private String headIconUrl;
	/**
	 * The constructor always overwrites this default; the value is passed unchanged to DataUtil.
	 */
	private boolean hasUser = true;
	
	public UploadAndDownloadDataAsyncTask(Activity activity , CommUser cUser, UserBean user, String headIconUrl , boolean hasUser)
	{
		this.activity = activity;
		this.cUser = cUser;
		this.user = user;
		this.headIconUrl = headIconUrl;
		this.hasUser = hasUser ;
	}
	
	private AlertDialog dlg2 ;
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		dlg2 = ShowDialogUtil.getShowDialog(activity, R.layout.dialog_progressbar, 0, 0, false);
		Log.e(getClass().getSimpleName(), "currentThread=====>>"+Thread.currentThread().getName());
		
	}
	
	@Override
	protected void onCancelled()
	{
		super.onCancelled();
		if(dlg2 !=null && dlg2.isShowing())
		{
			dlg2.dismiss();
		}
		dlg2 = null ; 
		// References are dropped here because onPostExecute does not run after a cancel.
		activity = null ;  
		headIconUrl = null ; 
	}
	
	
	@Override
	protected RequestResult doInBackground(String... params)
	{
		Log.e(getClass().getSimpleName(), "currentThread2=====>>"+Thread.currentThread().getName());
		// Runs to completion before the name request. Its outcome is not checked, so the name
		// lookup always follows.
		DataUtil.uploadAndDownloadData(activity , user, headIconUrl, hasUser);
		UserDao userDao = new UserDao() ;
		Map<String, String> map = new HashMap<String, String>(); 
		map.put("id", String.valueOf(cUser.id));
		map.put("name", cUser.name);
		return userDao.getName(map);
	}
	
	
	@Override
	protected void onPostExecute(RequestResult result)
	{
		super.onPostExecute(result);
		Log.e(getClass().getSimpleName(), "currentThread3=====>>"+Thread.currentThread().getName());
		if(dlg2 !=null && dlg2.isShowing())
		{
			dlg2.dismiss();
		}
		dlg2 = null ; 
		boolean flag = false ;
		if("200".equals(result.getCode()))
		{
			try
			{
				JSONObject json = new JSONObject(result.getData());
				// optString yields an empty string when "name" is absent, so a missing name
				// reaches the check instead of throwing.
				cUser.name = json.optString("name");
				flag =  StringUtil.checkNickNameOfUmeng(cUser.name); 
				if(flag)
				{
					
					// The listener gets code 200 and the user with its new name before anything is
					// saved to preferences.
					MainActivity.loginListener.onComplete(200, cUser);
					printUserInfo(cUser , activity);
					//保存用户数据
					SharedPreferences shared = SharedPreferencesUtil.getSharedPreferences();
					SharedPreferences.Editor editor = shared.edit();
					// The key is the user id plus "_head", e.g. userid "42" gives "42_head", so
					// heads of different users do not overwrite each other.
					editor.putString(user.userid+"_head", user.head);
					editor.putString("user_id", user.userid);
					editor.putBoolean("isLogin", true);
					// commit writes synchronously, so the values are stored before the broadcast
					// is sent and the activity finishes.
					editor.commit();	
					
					activity.sendBroadcast(new Intent("action_get_topicdata"));
					activity.finish();
					 
				}
				else
				{
					// The name still fails the check: nothing is saved and the activity stays
					// open.
					ToastUtil.showMsg("获取到的名字还是不合法!");
				}
				
			} 
			catch (JSONException e1)
			{
				e1.printStackTrace();
				ToastUtil.showMsg(activity.getString(R.string.common_json_exception));
			}
		}
		else
		{
			// On a code other than "200", both user objects are dropped. The activity is nulled on
			// every path just below.
			cUser = null ;
			user = null ; 
		}
		activity = null ;
	}
	
	
	/**
	 * Logs the community user's fields at error level, with the token shown only as "***" or
	 * "null". It also logs the id of the login user that CommonUtils returns for the activity.
	 */
	private void printUserInfo(CommUser cUser , Activity activity)
	{
		Log.e(getClass().getSimpleName(), "===============微社区登录信息==================");
		Log.e(getClass().getSimpleName(), "============>>id "+cUser.id);
		Log.e(getClass().getSimpleName(), "============>>name "+cUser.name);
		Log.e(getClass().getSimpleName(), "============>>age "+cUser.age);
		Log.e(getClass().getSimpleName(), "============>>customField "+cUser.customField);
		Log.e(getClass().getSimpleName(), "============>>fansCount "+cUser.fansCount);
		Log.e(getClass().getSimpleName(), "============>>feedCount "+cUser.feedCount);
		Log.e(getClass().getSimpleName(), "============>>followCount "+cUser.followCount);
		Log.e(getClass().getSimpleName(), "============>>iconUrl "+cUser.iconUrl);
		Log.e(getClass().getSimpleName(), "============>>level "+cUser.level);
		Log.e(getClass().getSimpleName(), "============>>levelTitle "+cUser.levelTitle);
		Log.e(getClass().getSimpleName(), "============>>status "+cUser.status);
		// the token itself is never written to the log
		Log.e(getClass().getSimpleName(), "============>>token "+(cUser.token == null ? "null" : "***"));
		Log.e(getClass().getSimpleName(), "============>>unReadCount "+cUser.unReadCount);
		Log.e(getClass().getSimpleName(), "============>>describeContents "+cUser.describeContents());
		Log.e(getClass().getSimpleName(), "============>>gender "+cUser.gender);
		Log.e(getClass().getSimpleName(), "============>>source "+cUser.source);
		Log.e(getClass().getSimpleName(), "============>>isFollowed "+cUser.isFollowed);
		Log.e(getClass().getSimpleName(), "============>>token "+(cUser.token == null ? "null" : "***"));
		Log.e(getClass().getSimpleName(), "============>>isFollowed "+cUser.isFollowed);
		Log.e(getClass().getSimpleName(), "=====================LoginUser id "+CommonUtils.getLoginUser(activity).id+"======================");
		Log.e(getClass().getSimpleName(), "==============================================");
	}
}
