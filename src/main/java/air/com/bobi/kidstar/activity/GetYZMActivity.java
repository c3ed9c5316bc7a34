/*
 * Asks for an SMS verification code for the phone number given in the intent. When the user
 * submits that code with a matching new password, it has the SMS SDK check the code and, on
 * success, starts either a registration task or a password-change task. The first code request and
 * a 60-second retry countdown both start when the layout is built. SDK results come to an
 * EventHandler, which is registered in initLayout and unregistered in onDestroy, and are handled
 * on the UI thread. A broadcast receiver puts a code read from an incoming SMS into the code
 * field.
 */
package air.com.bobi.kidstar.activity;

import air.com.bobi.kidstar.MyAppliction;
import air.com.bobi.kidstar.asynctask.ModifyPasswordAsyncTask;
import air.com.bobi.kidstar.asynctask.RegistAsyncTask;
import air.com.bobi.kidstar.controller.utils.PhoneUtil;
import air.com.bobi.kidstar.controller.utils.ToastUtil;
import air.com.bobi.kidstar.tools.ShowDialogUtil;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;
import cn.smssdk.gui.SMSReceiver;

import com.bobi.kidstar.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class GetYZMActivity extends BaseActivity implements View.OnClickListener {
	
	// 国家代码
	public static final String KEY_COUNTRY_CODE = "countryCode";
	// 国家
	public static final String KEY_COUNTRY = "country";
	// 手机号
	public static final String KEY_PHONE = "phone";
	// 从哪个activity进入到当前activity
	public static final String KEY_FROM_ACTIVITY = "from_activity";

	private Runnable runnable;
	/**
	 * Counted in seconds, because the countdown runnable reposts itself every 1000 ms.
	 */
	private static final int RETRY_INTERVAL = 60;
	/**
	 * Each screen counts its own wait, so a new screen starts again from 60 s.
	 */
	private int time = GetYZMActivity.RETRY_INTERVAL;
	private String countryCode;
	private AlertDialog dlg;
	private BroadcastReceiver smsReceiver;
	private Handler handler;
	private EventHandler eHandler;

	private String msg = "获取验证码失败:";
	/**
	 * This is -1 before any result, 1 after the code is accepted and 0 after a failed SDK result.
	 * Only 0 blocks submission; a new code request sets it back to -1.
	 */
	private int isJiaoYanFlag = -1;
	/**
	 * 1 means registration and any other value means password change; this decides both the button
	 * label and which task registOrModify starts.
	 */
	private int fromActivity = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_getyzm);
		MyAppliction.getInstance().addActivity(GetYZMActivity.this);

		// 启动短信验证sdk
		SMSSDK.initSDK(GetYZMActivity.this, "YOUR_SMSSDK_APP_KEY",
				"YOUR_SMSSDK_APP_SECRET");

		initLayout();
	}

	@Override
	public void initTitleLayout() {
		super.initTitleLayout();
		TextView tv_title = (TextView) findViewById(R.id.tv_top_title);
		tv_title.setText(getString(R.string.title_getyzm));

		TextView tv_title_save = (TextView) findViewById(R.id.tv_title_save);
		tv_title_save.setVisibility(View.INVISIBLE);

		ImageView iv_setting = (ImageView) findViewById(R.id.iv_setting);
		iv_setting.setVisibility(View.INVISIBLE);
	}

	@Override
	public void initLayout() {
		super.initLayout();
		initTitleLayout();

		handler = new Handler();

		// This must run before the registration below, or a null handler would be registered.
		setEventHandler();
		// Registered until onDestroy, so a result that comes while the screen is in the background
		// still closes the progress and registers.
		SMSSDK.registerEventHandler(eHandler);
		// The runnable has to exist before the handler.post at the end of this method.
		setRunnable();
		
		// A missing extra falls back to 1, the registration path.
		fromActivity = getIntent().getIntExtra(KEY_FROM_ACTIVITY, 1);
		// 显示手机号
		TextView tv_msg = (TextView) findViewById(R.id.tv_msg);
		tv_msg.setText(getIntent().getStringExtra(KEY_PHONE));
		Button btn_regist = (Button) findViewById(R.id.btn_regist);
		if(fromActivity == 1){
			btn_regist.setText(getString(R.string.getyzm_btn_regist));
		}else{
			btn_regist.setText(getString(R.string.getyzm_btn_modifypassword));
		}

		countryCode = getIntent().getStringExtra(KEY_COUNTRY_CODE);
		smsReceiver = new SMSReceiver(new SMSSDK.VerifyCodeReadListener() {
			@Override
			public void onReadVerifyCode(String verifyCode) {
				((EditText) findViewById(R.id.edit_yzm)).setText(verifyCode);
			}
		});
		// Stays registered until onDestroy, which unregisters it.
		registerReceiver(smsReceiver, new IntentFilter(
				"android.provider.Telephony.SMS_RECEIVED"));

		// 获取验证码
		SMSSDK.getVerificationCode(countryCode,
				getIntent().getStringExtra(KEY_PHONE));
		// The first run happens at once: 60 becomes 59, the button shows "59s秒" and is disabled,
		// and the next tick is queued one second later.
		handler.post(runnable);
	}

	private void setRunnable() {
		runnable = new Runnable() {
			@Override
			public void run() {
				Button btn_getyzm = (Button) findViewById(R.id.btn_getyzm);
				// After 60 ticks time reaches 0, so the 61st run, about 60 s in, enables the
				// button and resets time for the next request.
				if (time <= 0) {
					btn_getyzm.setEnabled(true);
					btn_getyzm.setText(getString(R.string.getyzm_msg_againget));
					btn_getyzm.setBackgroundResource(R.drawable.tv_wall_fame_blue_bg);
					time = GetYZMActivity.RETRY_INTERVAL;
				} else {
					time--;
					btn_getyzm.setEnabled(false);
					btn_getyzm.setText(time + "s秒");
					// onDestroy nulls both fields, so the chain stops reposting once the screen is
					// gone; here this is the anonymous runnable itself.
					if (handler != null && runnable != null) {
						handler.postDelayed(this, 1000);
					}
					btn_getyzm.setBackgroundResource(R.drawable.btn_getyanzhengma);
				}
			}
		};
	}

	private void setEventHandler() {
		eHandler = new EventHandler() {
			@Override
			public void afterEvent(final int event, final int result,
					final Object data) {
				super.afterEvent(event, result, data); // 此句可有可无

				// The UI work is posted with runOnUiThread because it touches the dialog, the
				// views and toasts.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (dlg != null && dlg.isShowing()) {
							dlg.dismiss();
						}

						// Only a successful submit of the code goes on; a successful code request
						// reaches here and does nothing.
						if (result == SMSSDK.RESULT_COMPLETE) { // 提交验证码成功
							if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
								isJiaoYanFlag = 1;

								registOrModify();
							}
						} else { // 操作失败
							// A failure is expected to carry a Throwable whose message is JSON
							// with a "detail" field. If one is found it is shown and the method
							// returns, so the flag is set to 0 only on the generic network-error
							// path below. A cast or parse failure also falls through to that path.
							try {
								((Throwable) data).printStackTrace();
								Throwable throwable = (Throwable) data;
								JSONObject object = new JSONObject(throwable
										.getMessage());
								String des = object.optString("detail");// 错误描述
								if (!TextUtils.isEmpty(des)) {
									ToastUtil.showMsg(des);
									return;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							ToastUtil.showMsg(getString(R.string.common_network_error));

							isJiaoYanFlag = 0;
						}
					}
				});

			}
		};
	}
	
	/**
	 * 注册或者修改密码
	 */
	private void registOrModify(){
		// The password is read again from the field when the check succeeds, not taken from the
		// value checked in onClick.
		String phone = getIntent().getStringExtra(KEY_PHONE);
		String password = ((EditText)findViewById(R.id.edit_password)).getText().toString().trim();
		if(fromActivity == 1){
			new RegistAsyncTask(this, phone, password).execute();
		}else{
			new ModifyPasswordAsyncTask(this, phone, password).execute();
		}
	}

	@Override
	public void onTitleLeft(View v) {
		finish();
		overridePendingTransition(R.anim.activity_left_in,
				R.anim.activity_right_out);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SMSSDK.unregisterEventHandler(eHandler);
		if (smsReceiver != null) {
			unregisterReceiver(smsReceiver);
		}
		smsReceiver = null;

		// Nulling the handler stops any further countdown reposting.
		handler = null;
		runnable = null;
		if (dlg != null) {
			dlg = null;
		}
		MyAppliction.getInstance().removeActivity(GetYZMActivity.this);
		System.gc();
	}

	@Override
	public void onClick(View v) {
		
		String phone = getIntent().getStringExtra(KEY_PHONE);
		EditText edit_yzm = (EditText) findViewById(R.id.edit_yzm);
		EditText edit_psw1 = (EditText) findViewById(R.id.edit_password);
		EditText edit_psw2 = (EditText) findViewById(R.id.edit_rpassword);

		switch (v.getId()) {
		// Checks run in order: a non-empty code, a trimmed password of at least 6 characters
		// ("abc12" fails), a matching confirmation, then a flag that is not 0. The first failure
		// shows a toast and stops.
		case R.id.btn_regist: {// 注册
			String code = edit_yzm.getText().toString().trim();
			if (code.length() < 1) {
				ToastUtil.showMsg(getString(R.string.getyzm_msg_inyzm));
				break;
			}
			
			String password = edit_psw1.getText().toString().trim();
			if(password.length() < 6){
				ToastUtil.showMsg(getString(R.string.common_password_length));
				break;
			}
			
			String rpassword = edit_psw2.getText().toString().trim();
			if(!password.equals(rpassword)){
				ToastUtil.showMsg(getString(R.string.common_password_noequal));
				break;
			}
			
			if (isJiaoYanFlag == 0) {
				ToastUtil.showMsg(getString(R.string.getyzm_msg_yzm_invalid));
				break;
			}
			
			// The dialog is kept in dlg and closed by the event handler when the SDK answers.
			progressDialogShow();// 显示进度圈

			// phone:电话号码
			// code:验证码
			SMSSDK.submitVerificationCode(countryCode, phone, code);
			break;
		}
		case R.id.btn_getyzm: {// 获取验证码
			// Setting the flag back to -1 lets a new code be submitted after an earlier failure.
			msg = "获取验证码失败:";
			isJiaoYanFlag = -1;
			SMSSDK.getVerificationCode(countryCode, phone);

			// time was set back to 60 when the last countdown ended, so this starts a new full
			// countdown.
			handler.post(runnable);
			break;
		}

		default:
			break;
		}

	}

	private void progressDialogShow() {
		dlg = ShowDialogUtil.getShowDialog(GetYZMActivity.this, R.layout.dialog_progressbar, 0,
				0, false);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On ACTION_DOWN the keyboard is hidden if PhoneUtil.isShouldHideInput accepts the focused
		// view and the touch, and the event then goes through super.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (PhoneUtil.isShouldHideInput(v, ev)) {

				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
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
		return onTouchEvent(ev);
	}

}
