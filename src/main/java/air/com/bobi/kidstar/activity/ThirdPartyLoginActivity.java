/*
 * Drives a login screen that switches between phone-and-password login and a phone registration
 * form, and also offers QQ, WeChat and Weibo sign-in through ShareSDK. Clicks go through onClick,
 * which checks the entered phone number against per-country rules that SMSSDK delivers to an event
 * handler registered in onResume and removed in onPause. Until those rules arrive, login and
 * registration only open a progress dialog and request the country list again. A third-party
 * sign-in ends in the shared PlatformActionListener, which builds a UserBean, merges any earlier
 * server profile, asks whether the account exists, and passes the result to MyHandler, which
 * starts the upload and download task. The dlg field is the one progress dialog that every path
 * shares and dismisses.
 */
package air.com.bobi.kidstar.activity;

import air.com.bobi.kidstar.MyAppliction;
import air.com.bobi.kidstar.asynctask.CheckPhoneIsExistAsyncTask;
import air.com.bobi.kidstar.asynctask.LoginAsyncTask;
import air.com.bobi.kidstar.asynctask.UploadAndDownloadDataAsyncTask;
import air.com.bobi.kidstar.bean.UserBean;
import air.com.bobi.kidstar.controller.dao.UserDao;
import air.com.bobi.kidstar.controller.utils.FileUtil;
import air.com.bobi.kidstar.controller.utils.PhoneUtil;
import air.com.bobi.kidstar.controller.utils.SharedPreferencesUtil;
import air.com.bobi.kidstar.controller.utils.StringUtil;
import air.com.bobi.kidstar.controller.utils.ToastUtil;
import air.com.bobi.kidstar.model.RequestResult;
import air.com.bobi.kidstar.tools.DataUtil;
import air.com.bobi.kidstar.tools.NetworkUtil2;
import air.com.bobi.kidstar.tools.ShowDialogUtil;
import air.com.bobi.kidstar.tools.Tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.bobi.kidstar.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.comm.core.beans.CommUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @功能介绍 第三方授权登陆  和自己的账号登陆
 */
public class ThirdPartyLoginActivity extends BaseActivity implements View.OnClickListener {
	private final String TAG = this.getClass().getSimpleName();
	/**
	 * Created once by setPlatformActionListener and reused for every platform; it reads type and
	 * str_type when a callback fires, so it uses the values from the platform button pressed last.
	 */
	private PlatformActionListener actionListener;
	// 默认的国家id
	private static final String DEFAULT_COUNTRY_ID = "42";

	private TextView tv_country;
	private EditText regist_phone;

	/**
	 * Keys are zone codes without a leading "+". It stays null until onCountryListGot accepts an
	 * entry, and login and regist treat null or empty as "rules not loaded yet".
	 */
	private HashMap<String, String> countryRules; // 返回的国家+区域码=规则
	private String currentId; // 当前选中的电话前缀id
	/**
	 * Also stored as tv_country's tag, and login, regist and the verification-code result read it
	 * back from that tag.
	 */
	private String currentCode; // 当前选中的电话前缀号码

	private EventHandler eHandler;

	private TextView tv_title, tv_fgxmsg, tv_fgxmsg2;
	private EditText edit_username, edit_password;
	private LinearLayout ll_login, ll_regist;

	/** 0 自己 1 微信 2 微博 3 qq */
	private int type;
	
	/**
	 * Shared by every asynchronous path; each dismiss is guarded by a null and isShowing check, so
	 * closing an already closed or never opened dialog is skipped.
	 */
	private AlertDialog dlg;
	/** qq weibo Or wechat */
	private String str_type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ShareSDK.initSDK(this);

		SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");
		// The country list is requested at once so countryRules can be filled before the first
		// tap; the answer reaches this screen through eHandler, which onResume registers.
		SMSSDK.getSupportedCountries();
		currentId = DEFAULT_COUNTRY_ID;

		setContentView(R.layout.third_party_login);
		MyAppliction.getInstance().addActivity(this);

		// initLayout also creates eHandler and myHandler, so it must run before onResume registers
		// eHandler and before any sign-in callback posts to the handler.
		initLayout();
		Log.e(getClass().getSimpleName(), "onCreate =====>>" + Thread.currentThread().getName());
	}

	@Override
	public void onClick(View v) {
		// Makes sure the shared listener exists before any platform case attaches it to its
		// Platform.
		setPlatformActionListener();
		String phoneStr = "";
		switch (v.getId()) {
		case R.id.tv_regist2: // 去注册
			if (NetworkUtil2.isAvailableOfNetwork()) {// 可用
				setRegistjm();
			} else {// 不可用
				ToastUtil.showMsg(getString(R.string.common_network_unavailable));
			}
			break;
		case R.id.btn_regist:// 注册
			if (NetworkUtil2.isAvailableOfNetwork()) {// 可用
				regist(1);
			} else {// 不可用
				ToastUtil.showMsg(getString(R.string.common_network_unavailable));
			}
			break;
		case R.id.btn_login: // 登录
			if (NetworkUtil2.isAvailableOfNetwork()) {// 可用
				phoneStr = edit_username.getText() == null ? "" : edit_username.getText().toString().trim();
				if (phoneStr.length() < 1) {
					ToastUtil.showMsg(getString(R.string.common_hint_phone));
					return;
				}
				String password = edit_password.getText() == null ? "" : edit_password.getText().toString().trim();
				// Length is measured after trimming, e.g. " abc12 " becomes "abc12", only 5
				// characters, so the length message is shown.
				if (password.length() < 6) {
					ToastUtil.showMsg(getString(R.string.common_password_length));
					return;
				}
				// With no rules loaded the tap is not retried later; it opens the dialog and
				// re-requests the list, and the user has to tap again once it arrives.
				if (countryRules == null || countryRules.size() < 1) {
					progressDialogShow();
					SMSSDK.getSupportedCountries();
				} else {
					// A leading "+" is stripped because countryRules keys are bare zone values,
					// e.g. a tag of "+86" is looked up as "86".
					String code = tv_country.getTag().toString();
					if (code.startsWith("+")) {
						code = code.substring(1);
					}
					String rule = countryRules.get(code);
					if (!PhoneUtil.checkPhone(phoneStr, rule)) {
						ToastUtil.showMsg(getString(R.string.common_phone_error));
						return;
					}
					new LoginAsyncTask(this, phoneStr, password, type).execute();
				}
			} else {// 不可用
				ToastUtil.showMsg(getString(R.string.common_network_unavailable));
			}
			break;
		case R.id.wechat_login:// 微信授权
			if (NetworkUtil2.isAvailableOfNetwork()) {// 可用
				progressDialogShow();
				Platform wechat = ShareSDK.getPlatform(this, Wechat.NAME);
				wechat.setPlatformActionListener(actionListener);
				// Codes follow the type field: 1 WeChat, 2 Weibo, 3 QQ. str_type becomes the
				// prefix of the user id built in onComplete, e.g. "wechat_" plus the platform user
				// id.
				type = 1;
				str_type = "wechat";
				// Requests the signed-in user's profile; the outcome arrives in actionListener's
				// onComplete, onError or onCancel.
				wechat.showUser(null);
				Log.i(TAG, "====>>wechat_login");
			} else {// 不可用
				ToastUtil.showMsg(getString(R.string.common_network_unavailable));
			}
			break;
		case R.id.weibo_login: // 微博授权
			if (NetworkUtil2.isAvailableOfNetwork()) {// 可用
				Platform weibo = ShareSDK.getPlatform(this, SinaWeibo.NAME);
				weibo.setPlatformActionListener(actionListener);
				str_type = "sina";
				type = 2;
				weibo.showUser(null);
				Log.i(TAG, "====>>weibo_login");
			} else {// 不可用
				ToastUtil.showMsg(getString(R.string.common_network_unavailable));
			}
			break;
		case R.id.qq_login:// QQ授权
			if (NetworkUtil2.isAvailableOfNetwork()) {// 可用
				progressDialogShow();
				Platform qq = ShareSDK.getPlatform(this, QQ.NAME);
				qq.setPlatformActionListener(actionListener);
				type = 3;
				str_type = "qq";
				qq.showUser(null);
				Log.i(TAG, "====>>qq_login");
			} else {// 不可用
				ToastUtil.showMsg(getString(R.string.common_network_unavailable));
			}
			break;
		case R.id.tv_findpsw: // 忘记密码
			startActivity(new Intent(this, FindPasswordActivity.class));
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			break;
		case R.id.tv_protocol:
			startActivity(new Intent(this, AddStarUserProtocolActivity.class));
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			break;
		default:
			break;
		}
	}

	// 去注册状态
	public void setRegistjm() {
		// Switches the title and the two hint texts and shows only the registration panel;
		// setLoginjm below does the reverse.
		tv_title.setText(getString(R.string.title_rigster));
		tv_fgxmsg.setText(getString(R.string.login_msg1));
		tv_fgxmsg2.setText(getString(R.string.login_msg2));
		ll_login.setVisibility(View.GONE);
		ll_regist.setVisibility(View.VISIBLE);
	}

	// 登陆界面状态
	public void setLoginjm() {
		tv_title.setText(getString(R.string.title_login));
		tv_fgxmsg.setText(getString(R.string.login_msg3));
		tv_fgxmsg2.setText(getString(R.string.login_msg4));
		ll_login.setVisibility(View.VISIBLE);
		ll_regist.setVisibility(View.GONE);
	}

	/**
	 * flag 1 marks a user tap and makes bad input show a toast; any other value returns without a
	 * message.
	 */
	private void regist(int flag) {
		String phoneStr = regist_phone.getText() == null ? "" : regist_phone.getText().toString().trim();
		if (phoneStr.length() < 1) {
			if (flag == 1) {
				ToastUtil.showMsg(getString(R.string.common_hint_phone));
			}
			return;
		}
		// Same rule gate as login: without rules, only the dialog is shown and the list is
		// requested again.
		if (countryRules == null || countryRules.size() < 1) {
			progressDialogShow();
			SMSSDK.getSupportedCountries();
		} else {
			String code = tv_country.getTag().toString();
			if (code.startsWith("+")) {
				code = code.substring(1);
			}
			String rule = countryRules.get(code);
			if (!PhoneUtil.checkPhone(phoneStr, rule)) {
				if (flag == 1) {
					ToastUtil.showMsg(getString(R.string.common_phone_error));
				}
				return;
			}
			// The existence check gets the tag as stored, including any "+"; only the rule lookup
			// uses the stripped code.
			new CheckPhoneIsExistAsyncTask(this, phoneStr, tv_country.getTag().toString()).execute(phoneStr);
		}
	}

	// 得到该平台的资料后的操作
	private void setPlatformActionListener() {
		if (actionListener == null)
			actionListener = new PlatformActionListener() {
				@Override
				public void onError(Platform platform, int errorCode, Throwable throwable) {
					// A failed authorisation is only logged and closes the dialog; the user sees
					// no message.
					Log.e(TAG, "====>>" + platform.getName() + "===================失败了====================" + errorCode + "=============="
							+ throwable.getMessage());
					if (dlg != null && dlg.isShowing()) {
						dlg.dismiss();
					}
				}

				@Override
				public void onComplete(Platform plat, int arg1, HashMap<String, Object> map) {
					FileUtil.clearWebViewCacheOfYouzan(ThirdPartyLoginActivity.this);

					PlatformDb platformDb = plat.getDb();

					// The platform prefix keeps ids from different platforms apart, e.g. "qq_123"
					// and "sina_123" are different users.
					String userid = str_type + "_" + platformDb.getUserId();

					final UserBean bean = new UserBean();
					bean.userid = userid;
					bean.nickname = platformDb.getUserName();
					// Only the gender value "m" gives sex 0; any other value, including a missing
					// one, gives 1.
					if ("m".equals(platformDb.getUserGender())) {
						bean.sex = 0;
					} else {
						bean.sex = 1;
					}
					// 默认头像
					bean.head = Environment.getExternalStorageDirectory() + "/addStars/" + userid + ".png";

					// A bean carrying only the id serves as the query for data saved earlier on
					// the server.
					UserBean userBean = new UserBean();
					userBean.userid = userid;
					RequestResult r = new UserDao().getLateUserInfo(userBean);
					// With code "200", saved values override the platform profile; nickname and
					// head are taken only when neither empty nor the literal "null". An exception
					// stops the merge partway and keeps what was already applied, e.g. a missing
					// "head" key throws in getString after nickname and sex were set.
					if ("200".equals(r.getCode())) { // 支持以前的数据无销毁情况使用
						try {
							JSONObject json = new JSONObject(r.getData());
							Log.e(TAG, "==================以前的数据=====================");
							String nickName = json.optString("nickname", "");
							if (!StringUtil.isEmpty(nickName) && !"null".equals(nickName)) {
								bean.nickname = nickName;
							}
							Log.e(TAG, "=======>>nickName " + nickName);
							String sex = json.optString("sex", "0");
							bean.sex = Integer.parseInt(sex);
							Log.e(TAG, "=======>>sex " + sex);
							String head = json.getString("head");
							if (!StringUtil.isEmpty(head) && !"null".equals(head)) {
								bean.head = head;
							}
							Log.e(TAG, "=======>>head " + head);
							Log.e(TAG, "==============================================");
						} catch (Exception e) {
						}

					}

					// New accounts are stamped with the current time, marked valid with "1" and
					// start with syncflag "0".
					bean.time = Tools.getDate(System.currentTimeMillis());
					bean.type = type;
					bean.is_valid = "1";
					bean.syncflag = "0";
					SharedPreferencesUtil.putString(userid + "_head", (String) map.get("figureurl_qq_1"));
					CommUser cUser = null;
					String headIconUrl = "";
					// For QQ the avatar URL comes from the "figureurl_qq_1" entry of the response
					// map; other platforms use PlatformDb's icon. Either way headIconUrl ends
					// trimmed and never null.
					if (type == 3) { // qq
						String url = map.get("figureurl_qq_1") == null ? "" : map.get("figureurl_qq_1").toString();
						cUser = DataUtil.getUser(ThirdPartyLoginActivity.this, userid, type, platformDb.getUserName(), url, bean.sex);
						headIconUrl = map.get("figureurl_qq_1") == null ? "" : map.get("figureurl_qq_1").toString().trim();
					} else { // 其他
						cUser = DataUtil.getUser(ThirdPartyLoginActivity.this, userid, type, platformDb.getUserName(),
								platformDb.getUserIcon(), bean.sex);
						headIconUrl = platformDb.getUserIcon();
					}
					headIconUrl = headIconUrl == null ? "" : headIconUrl.trim();

					// 获取用户是否存在
					Map<String, String> tmap = new HashMap<String, String>();
					tmap.put("username", bean.userid);
					// hasUser becomes true when the server's "error" field is "1" and false
					// otherwise; a parse failure counts as existing. A non-"200" answer leaves the
					// previous value, which starts as true.
					RequestResult result = new UserDao().userIsExist(tmap);
					if ("200".equals(result.getCode())) {// 成功
						try {
							JSONObject json = new JSONObject(result.getData());
							String error = json.optString("error", "0");
							if ("1".equals(error)) {
								myHandler.hasUser = true;
							} else {
								myHandler.hasUser = false;
							}
						} catch (Exception e) {
							e.printStackTrace();
							myHandler.hasUser = true;
						}
					}

					if (dlg != null && dlg.isShowing()) {
						dlg.dismiss();
					}
					// All handler fields are set before the message is sent, so handleMessage
					// reads this sign-in's values; the handler was built in initLayout, so the
					// task is started from that thread's looper.
					myHandler.activity = ThirdPartyLoginActivity.this;
					myHandler.cUser = cUser;
					myHandler.user = bean;
					myHandler.headIconUrl = headIconUrl;
					myHandler.sendMessage(myHandler.obtainMessage());

				}

				@Override
				public void onCancel(Platform arg0, int arg1) {
					// Cancelling only closes the progress dialog.
					if (dlg != null && dlg.isShowing()) {
						dlg.dismiss();
					}
				}
			};
	}

	@Override
	public void initTitleLayout() {
		// Hides the save text and the settings icon that the shared title bar would otherwise
		// show.
		super.initTitleLayout();
		TextView tv_safe = (TextView) findViewById(R.id.tv_title_save);
		tv_title = (TextView) findViewById(R.id.tv_top_title);
		ImageView setting = (ImageView) findViewById(R.id.iv_setting);
		tv_safe.setVisibility(View.GONE);
		setting.setVisibility(View.GONE);
		tv_title.setText(getString(R.string.title_login));
	}

	@Override
	public void initLayout() {
		super.initLayout();
		initTitleLayout();
		LinearLayout ll_qq_login = (LinearLayout) findViewById(R.id.qq_login);
		LinearLayout ll_wechat_login = (LinearLayout) findViewById(R.id.wechat_login);
		LinearLayout ll_weibo_login = (LinearLayout) findViewById(R.id.weibo_login);

		ll_login = (LinearLayout) findViewById(R.id.llayout_login);
		ll_regist = (LinearLayout) findViewById(R.id.llayout_regist);
		tv_country = (TextView) findViewById(R.id.tv_regist_country);
		// The country view stays hidden, but its tag still supplies the dialing code to validation
		// and registration.
		tv_country.setVisibility(View.GONE);
		tv_fgxmsg = (TextView) findViewById(R.id.tv_fgxmsg);
		tv_fgxmsg2 = (TextView) findViewById(R.id.tv_fgxmsg2);

		regist_phone = (EditText) findViewById(R.id.edit_regist_phone);
		edit_username = (EditText) findViewById(R.id.edit_username);
		edit_password = (EditText) findViewById(R.id.edit_password);

		// The three platform panels send their clicks to onClick here.
		ll_qq_login.setOnClickListener(this);
		ll_wechat_login.setOnClickListener(this);
		ll_weibo_login.setOnClickListener(this);

		setEventHandler();
		// Index 0 is shown as the label and index 1, the dialing code, is kept both in currentCode
		// and as the view's tag.
		String[] country = PhoneUtil.getCurrentCountry(DEFAULT_COUNTRY_ID);
		if (country != null) {
			currentCode = country[1];
			tv_country.setText(country[0]);
			tv_country.setTag(currentCode);
		}

		TextView tv_regist = (TextView) findViewById(R.id.tv_regist2);
		tv_regist.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);// 下划线
		tv_regist.getPaint().setAntiAlias(true);// 抗锯齿
		TextView tv_findpsw = (TextView) findViewById(R.id.tv_findpsw);
		tv_findpsw.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);// 下划线
		tv_findpsw.getPaint().setAntiAlias(true);// 抗锯齿
		// Prefills the login field with the last saved username, or leaves it empty.
		String username = SharedPreferencesUtil.getString("username", "");
		edit_username.setText(username);

		myHandler = new MyHandler();
	}

	private MyHandler myHandler;

	/**
	 * Carries one sign-in result from the listener to handleMessage in public fields that each
	 * sign-in overwrites; hasUser keeps its last value when the existence check does not answer
	 * "200".
	 */
	private class MyHandler extends Handler {

		public Activity activity;
		public CommUser cUser;
		public UserBean user;
		public String headIconUrl;
		public boolean hasUser = true;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			UploadAndDownloadData(activity, cUser, user, headIconUrl, hasUser);
		}

	}

	@Override
	public void onTitleLeft(View v) {
		finish();
		overridePendingTransition(R.anim.activity_left_in, R.anim.activity_right_out);
	}

	private void progressDialogShow() {
		// Every call builds a new dialog and replaces the reference, so only the latest one can be
		// dismissed through dlg.
		dlg = ShowDialogUtil.getShowDialog(this, R.layout.dialog_progressbar, 0, 0, false);
	}

	private void setEventHandler() {
		// SMSSDK may call afterEvent off the main thread, so all view and toast work is posted
		// with runOnUiThread.
		eHandler = new EventHandler() {
			@Override
			public void afterEvent(final int event, final int result, final Object data) {
				super.afterEvent(event, result, data);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The progress shown while the country list loads closes with its answer.
						if (event == SMSSDK.EVENT_GET_SUPPORTED_COUNTRIES && dlg != null && dlg.isShowing()) {
							dlg.dismiss();
						}
						if (result == SMSSDK.RESULT_COMPLETE) {// 回调完成
							if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {// 获取验证码成功
								// A sent verification code opens GetYZMActivity with the typed
								// phone, the tag's code, a fixed country name and from_activity 1.
								Intent intent = new Intent(ThirdPartyLoginActivity.this, GetYZMActivity.class);
								intent.putExtra("phone", regist_phone.getText().toString());
								intent.putExtra("countryCode", tv_country.getTag().toString());
								intent.putExtra("country", "中国");
								intent.putExtra("from_activity", 1);
								startActivity(intent);
								overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
							} else if (event == SMSSDK.EVENT_GET_SUPPORTED_COUNTRIES) { // 获取国家列表成功
								onCountryListGot((ArrayList<HashMap<String, Object>>) data);
							}
						} else {
							// On failure, data is read as a Throwable whose message is JSON; a
							// non-empty "detail" is shown and ends the handling, and anything else
							// falls through to the generic network error toast.
							try {
			                    ((Throwable) data).printStackTrace();
			                    Throwable throwable = (Throwable) data;
								JSONObject object = new JSONObject(throwable.getMessage());
								String des = object.optString("detail");
								if (!TextUtils.isEmpty(des)) {
									ToastUtil.showMsg(des);
									return;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							ToastUtil.showMsg(getString(R.string.common_network_error));
						}
					}
				});

			}
		};
	}

	// 获取国家列表成功
	private void onCountryListGot(ArrayList<HashMap<String, Object>> countries) {
		// Entries without a zone or a rule are skipped, and a later duplicate zone overwrites an
		// earlier rule. The map is created only on the first valid entry, so a list with none
		// leaves countryRules null and the next tap requests it again.
		StringBuilder sb = new StringBuilder();
		for (HashMap<String, Object> country : countries) {
			String code = (String) country.get("zone");
			String rule = (String) country.get("rule");
			if (TextUtils.isEmpty(code) || TextUtils.isEmpty(rule)) {
				continue;
			}
			if (countryRules == null) {
				countryRules = new HashMap<String, String>();
			}
			countryRules.put(code, rule);

			// Each accepted entry is also written into sb as "key : value" lines followed by a
			// separator line.
			String c = "";
			for (String key : country.keySet()) {
				c += key + " : " + country.get(key).toString() + "\n";
			}
			c += "=============\n";
			sb.append(c);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On touch-down the keyboard is hidden when PhoneUtil judges the touch to lie outside the
		// focused view, and the event is then dispatched as usual.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (PhoneUtil.isShouldHideInput(v, ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		// Touches the window does not consume fall back to the activity's own onTouchEvent.
		return onTouchEvent(ev);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Pairing this with the unregister in onPause means SMSSDK results reach this screen only
		// while it is in the foreground.
		SMSSDK.registerEventHandler(eHandler);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		SMSSDK.unregisterEventHandler(eHandler);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed before the activity is torn down so its window does not outlive
		// the activity.
		if (dlg != null && dlg.isShowing()) {
			dlg.dismiss();
		}
		MyAppliction.getInstance().removeActivity(this);
		System.gc();
		super.onDestroy();
	}

	/**
	 * @功能说明 获取用户自己的数据并下载自己平台的数据
	 * @param activity
	 * @param cUser
	 * @param user
	 * @param headIconUrl
	 * @param hasUser
	 */
	public static void UploadAndDownloadData(Activity activity, CommUser cUser, UserBean user, String headIconUrl, boolean hasUser) {

		// Static so the handler can call it with the values it holds; the task receives the given
		// Activity rather than this instance.
		new UploadAndDownloadDataAsyncTask(activity, cUser, user, headIconUrl, hasUser).execute();
	}

}
