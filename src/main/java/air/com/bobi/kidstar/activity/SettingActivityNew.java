/*
 * Settings screen. Rows open the child details, daily reminder and about screens through onClick.
 * The parent details row and the login button use LoginOnViewClickListener from the community
 * library, and only the parent row does anything in doAfterLogin. Two checkboxes store
 * "isJiazhang" and "isPush" in shared preferences, and "isJiazhang" is also copied into the
 * application's isLock flag. On each resume the screen shows either the login area or the quit
 * button based on "isLogin", and quitting asks for confirmation before LogOutAsyncTask runs.
 */
package air.com.bobi.kidstar.activity;

import air.com.bobi.kidstar.MyAppliction;
import air.com.bobi.kidstar.asynctask.LogOutAsyncTask;
import air.com.bobi.kidstar.controller.utils.SharedPreferencesUtil;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bobi.kidstar.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.comm.core.listeners.Listeners;

public class SettingActivityNew extends BaseActivity implements
		View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		MyAppliction.getInstance().addActivity(this);
		initLayout();
		Log.e(getClass().getSimpleName(), "==========>>onCreate");
	}

	/**
	 * Hides the save text and the settings icon, and sets the top title to the settings string.
	 */
	public void initTitleLayout() {
		super.initTitleLayout();
		TextView save_title = (TextView) SettingActivityNew.this
				.findViewById(R.id.tv_title_save);
		;
		TextView topTitle = (TextView) SettingActivityNew.this
				.findViewById(R.id.tv_top_title);
		;
		ImageView iv_setting = (ImageView) SettingActivityNew.this
				.findViewById(R.id.iv_setting);
		iv_setting.setVisibility(View.GONE);
		save_title.setVisibility(View.GONE);
		topTitle.setText(SettingActivityNew.this
				.getString(R.string.title_setting));
	}

	public void initLayout() {
		super.initLayout();
		initTitleLayout();
		TextView login_btn=(TextView) this.findViewById(R.id.login);
		RelativeLayout parents_detial = (RelativeLayout) this
				.findViewById(R.id.rl_parentsdetial);
		// Opening parent details is placed in doAfterLogin; when that callback fires is decided by
		// the library listener.
		parents_detial.setOnClickListener(new Listeners.LoginOnViewClickListener() {
			
			@Override
			protected void doAfterLogin(View arg0) {
				Intent intent_parendsdetial = new Intent(
						SettingActivityNew.this, ParentsDetialActivity.class);
				startActivity(intent_parendsdetial);
				overridePendingTransition(R.anim.activity_right_in,
						R.anim.activity_left_out);
			}

		});
		RelativeLayout child_detial = (RelativeLayout) this
				.findViewById(R.id.rl_child_detial);
		RelativeLayout everyday_call = (RelativeLayout) this
				.findViewById(R.id.rl_everyday_call);

		CheckBox cb_jiazhang = (CheckBox) this.findViewById(R.id.cb_jiazhang);
		CheckBox cb_push = (CheckBox) this.findViewById(R.id.cb_push);
		RelativeLayout about_addstars = (RelativeLayout) this
				.findViewById(R.id.rl_aboult_addstars);
		// doAfterLogin is empty here, so any effect of a tap comes only from the listener's own
		// behaviour.
		login_btn.setOnClickListener(new Listeners.LoginOnViewClickListener() {
			
			@Override
			protected void doAfterLogin(View arg0) {
				
			}
		});
		child_detial.setOnClickListener(this);
		everyday_call.setOnClickListener(this);
		about_addstars.setOnClickListener(this);
		findViewById(R.id.btn_quit).setOnClickListener(this);
		// Stored values are applied before the listeners are attached, so this initial setChecked
		// does not write the preferences back. The defaults are false for "isJiazhang" and true
		// for "isPush".
		cb_jiazhang.setChecked(SharedPreferencesUtil.getBoolean("isJiazhang",
				false));
		cb_push.setChecked(SharedPreferencesUtil.getBoolean("isPush", true));

		cb_jiazhang.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The in-memory lock flag is updated together with the stored preference, so the
				// running app sees the change without reading preferences again.
				MyAppliction.getInstance().isLock = isChecked;
				SharedPreferencesUtil.putBoolean("isJiazhang", isChecked);
			}
		});
		cb_push.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				SharedPreferencesUtil.putBoolean("isPush", isChecked);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Four view ids are handled; any other id falls through with no action.
		switch (v.getId()) {
		case R.id.rl_child_detial:
			Intent intent_child_detial = new Intent();
			intent_child_detial.setClass(SettingActivityNew.this,
					ChildDetialActivity.class);
			startActivity(intent_child_detial);
			overridePendingTransition(R.anim.activity_right_in,
					R.anim.activity_left_out);
			break;
		case R.id.rl_everyday_call:
			Intent intent_everyday_call = new Intent();
			intent_everyday_call.setClass(SettingActivityNew.this,
					EveryDayRemindActivity.class);
			startActivity(intent_everyday_call);
			overridePendingTransition(R.anim.activity_right_in,
					R.anim.activity_left_out);
			break;
		case R.id.rl_aboult_addstars:
			Intent intent_about_addstars = new Intent();
			intent_about_addstars.setClass(SettingActivityNew.this,
					AboutAddStarsActivity.class);
			startActivity(intent_about_addstars);
			overridePendingTransition(R.anim.activity_right_in,
					R.anim.activity_left_out);
			break;
		case R.id.btn_quit:
			// Logout runs only when OK is tapped; the dialog has no negative button, so closing it
			// any other way does nothing.
			new AlertDialog.Builder(SettingActivityNew.this)
					.setTitle(getString(R.string.common_prompt))
					.setMessage(getString(R.string.common_prompt_logout))
					.setPositiveButton(getString(R.string.common_ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									new LogOutAsyncTask(
											SettingActivityNew.this).execute();
								}
							}).create().show();
			break;
		}
	}

	@Override
	public void onResume() {
		// This is checked on every resume, not just once in onCreate, so coming back from a login
		// or logout updates which control is shown.
		if (SharedPreferencesUtil.getBoolean("isLogin", false)) {
			findViewById(R.id.ll_login).setVisibility(View.GONE);
			findViewById(R.id.btn_quit).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.ll_login).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_quit).setVisibility(View.GONE);
		}
		MobclickAgent.onResume(this);
		// super.onResume runs after the views and the analytics call are updated.
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onTitleLeft(View v) {
		finish();
		overridePendingTransition(R.anim.activity_left_in,
				R.anim.activity_right_out);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyAppliction.getInstance().removeActivity(this);
		// Asks for garbage collection after unregistering; this screen holds no bitmaps of its own
		// to recycle.
		System.gc();
	}
}
