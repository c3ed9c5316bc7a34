/*
 * Fetches the latest profile for one user on a background thread and applies it to the profile
 * screen. doInBackground builds a request from the user id and the nickname currently typed.
 * onPostExecute parses the JSON payload into the head image view, the nickname field and the sex
 * radio buttons, copies the same values into the caller's UserBean and writes that bean to the
 * local database through DbManager. A head icon URL in the reply starts a second task that
 * downloads the image to a local path. Nothing is applied unless the result code is "200".
 */
package air.com.bobi.kidstar.asynctask;

import air.com.bobi.kidstar.bean.UserBean;
import air.com.bobi.kidstar.controller.dao.UserDao;
import air.com.bobi.kidstar.controller.utils.StringUtil;
import air.com.bobi.kidstar.db.DbManager;
import air.com.bobi.kidstar.model.RequestResult;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserInfoAsyncTask extends
		AsyncTask<String, String, RequestResult> {
	private EditText et_nickname;
	private RadioButton rb_woman, rb_man;
	private String userId;
	/**
	 * Caller's bean, changed in place on success so the caller sees the refreshed nickname and
	 * sex, then passed to DbManager.updateAppuser.
	 */
	private UserBean uBean;
	private ImageView iv_head;

	public GetUserInfoAsyncTask(String _userId, UserBean _uBean,
			ImageView iv_head, EditText et_nickname, RadioButton rb_woman,
			RadioButton rb_man) {
		userId = _userId;
		uBean = _uBean;
		this.iv_head = iv_head;
		this.et_nickname = et_nickname;
		this.rb_woman = rb_woman;
		this.rb_man = rb_man;
	}

	@Override
	protected RequestResult doInBackground(String... params) {
		UserBean user = new UserBean();
		user.userid = userId;
		// The typed nickname is sent with the id, with surrounding whitespace trimmed.
		user.nickname = et_nickname.getText().toString().trim();
		return new UserDao().getLateUserInfo(user);
	}

	@Override
	protected void onPostExecute(RequestResult result) {
		super.onPostExecute(result);
		Log.e(GetUserInfoAsyncTask.class.getSimpleName(), "==========>>"
				+ Thread.currentThread().getName());
		if ("200".equals(result.getCode())) {
			JSONObject json;
			try {
				json = new JSONObject(result.getData());
				// Default save location for the downloaded head image, e.g. user id abc gives
				// <external storage>/addStars/abc.png; it is replaced by the server's "head" value
				// when that is non-empty and not the literal text "null".
				String filePath = Environment.getExternalStorageDirectory()
						+ "/addStars/" + userId + ".png";
				// getString throws JSONException when "head" is absent, which skips every update
				// below, including the database write, and goes straight to the catch.
				String headImagePath = json.getString("head");
				if (!StringUtil.isEmpty(headImagePath)
						&& !"null".equals(headImagePath)) {
					filePath = headImagePath;
				}
				String headIconUrl = json.optString("userimg", "");
				Log.e(getClass().getSimpleName(), "headIconUrl========>>"
						+ headIconUrl);
				if (!StringUtil.isEmpty(headIconUrl)
						&& !"null".equals(headIconUrl)) {
					new GetUserHeadImageAsyncTask(iv_head).execute(headIconUrl,
							filePath);
				}

				String name = json.optString("nickname", "");
				Log.e(getClass().getSimpleName(), "nickname========>>" + name);
				if (!StringUtil.isEmpty(name) && !"null".equals(name)) {
					et_nickname.setText(name);
					et_nickname.setSelection(name.length());
					uBean.nickname = name;
				}

				// A missing sex defaults to "0"; any value other than "1" checks the man button
				// and stores 0.
				String sex = json.optString("sex", "0");
				Log.e(getClass().getSimpleName(), "sex========>>" + sex);
				if (!StringUtil.isEmpty(sex)) {
					if ("1".equals(sex)) {
						rb_woman.setChecked(true);
						uBean.sex = 1;
					} else {
						rb_man.setChecked(true);
						uBean.sex = 0;
					}
				}
				DbManager.getInstance().updateAppuser(uBean);
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e(getClass().getSimpleName(), "JSONException========>>"
						+ e.getMessage());
			}
			// References are dropped after any "200" result, whether or not parsing succeeded;
			// with any other code they stay set.
			userId = null;
			uBean = null;
			iv_head = null;
			et_nickname = null;
			rb_woman = null;
			rb_man = null;
		}
	}
}
