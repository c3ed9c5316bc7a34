/*
 * Settings screen with links to parent details, child details, daily reminder and about screens,
 * plus a login entry, a logout button and a parent-lock checkbox. Login and lock state live in the
 * "addStars" preferences. onResume shows either the login row or the logout button according to
 * "isLogin". The checkbox writes its state to both the "isJiazhang" preference and
 * MyAppliction.isLock. Logout writes "isLogin" as false and re-runs onResume to refresh the row.
 */
package air.com.bobi.kidstar.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bobi.kidstar.R;

public class SettingActivity extends Activity implements View.OnClickListener {
	private TextView top_title,title_safe,login_btn;
	private ImageView setting;
	private RelativeLayout parents_detial,child_detial,everyday_call,about_addstars;
	private Button btn_quit;
	private LinearLayout ll_login;
	CheckBox cb_jiazhang;
	SharedPreferences sharedPreferences; 
	SharedPreferences.Editor editor;
	private static final int LOGIN_REQUEST_CODE=0;
	int flag=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The same preferences file that onResume and the logout handler read for "isLogin".
		sharedPreferences= getSharedPreferences("addStars", Context.MODE_APPEND);
		editor = sharedPreferences.edit();
		setContentView(R.layout.setting);
		// Must come before the next two lines, because initialize assigns title_safe and
		// top_title.
		initialize();
		title_safe.setVisibility(View.GONE);
		top_title.setText("设置");

	}

	private void initialize(){
		title_safe=(TextView) findViewById(R.id.tv_title_save);
		top_title=(TextView) findViewById(R.id.tv_top_title);

		login_btn = (TextView) findViewById(R.id.login);

		setting = (ImageView) findViewById(R.id.iv_setting);
		setting.setVisibility(View.GONE);


		//跳转到指定的卡片页面
		parents_detial = (RelativeLayout) findViewById(R.id.rl_parentsdetial);
		child_detial = (RelativeLayout) findViewById(R.id.rl_child_detial);
		everyday_call = (RelativeLayout) findViewById(R.id.rl_everyday_call);
		cb_jiazhang=(CheckBox) findViewById(R.id.cb_jiazhang);
		about_addstars = (RelativeLayout) findViewById(R.id.rl_aboult_addstars);
		ll_login = (LinearLayout) findViewById(R.id.ll_login);

		
	
		//给各个卡片添加事件
		login_btn.setOnClickListener(this);
		parents_detial.setOnClickListener(this);
		child_detial.setOnClickListener(this);
		everyday_call.setOnClickListener(this);
		about_addstars.setOnClickListener(this);
		//退出登录
		btn_quit=(Button) findViewById(R.id.btn_quit);
		btn_quit.setOnClickListener(this);
		
		// The saved value is applied before the listener is attached. Restoring it therefore does
		// not write it back or change MyAppliction.isLock.
		cb_jiazhang.setChecked(sharedPreferences.getBoolean("isJiazhang", false));
		cb_jiazhang.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The lock state is kept in two places: MyAppliction.isLock for the running app and
				// the preference for later launches. Both are updated together.
				air.com.bobi.kidstar.MyAppliction.getInstance().isLock=isChecked;
				editor.putBoolean("isJiazhang", isChecked);
				editor.commit();
			}
		});
	}

	public void onClick(View v) {
		switch(v.getId()){
		case R.id.login:
			Intent intent_login = new Intent();
			intent_login.setClass(this, ThirdPartyLoginActivity.class);
			// Login is started for a result with no custom transition. On return, onResume
			// re-reads "isLogin", so a completed login swaps the row for the logout button.
			startActivityForResult(intent_login, LOGIN_REQUEST_CODE);
			break;
		case R.id.rl_parentsdetial:
			Intent intent_parendsdetial = new Intent();
			intent_parendsdetial.setClass(this, ParentsDetialActivity.class);
			startActivity(intent_parendsdetial);
			// Each card opens with a slide-forward animation, the mirror of the one onTitleLeft
			// plays on the way back.
			overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);
			break;
		case R.id.rl_child_detial:
			Intent intent_child_detial = new Intent();
			intent_child_detial.setClass(this, ChildDetialActivity.class);
			startActivity(intent_child_detial);
			overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);
			break;
		case R.id.rl_everyday_call:
			Intent intent_everyday_call = new Intent();
			intent_everyday_call.setClass(this, EveryDayRemindActivity.class);
			startActivity(intent_everyday_call);
			overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);
			break;
		case R.id.rl_aboult_addstars:
			Intent intent_about_addstars = new Intent();
			intent_about_addstars.setClass(this, AboutAddStarsActivity.class);
			startActivity(intent_about_addstars);
			overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);
			break;
		case R.id.btn_quit:
			 // Logout asks for confirmation first; dismissing the dialog another way changes
			 // nothing.
			 new AlertDialog.Builder(this)
             .setTitle("提示") 
             .setMessage("确认退出登录？") 
             .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int which) { 
                	// A fresh editor on the same "addStars" file; these locals shadow the fields
                	// of the same name.
                	SharedPreferences sharedPreferences= getSharedPreferences("addStars", Context.MODE_APPEND);
                	SharedPreferences.Editor editor = sharedPreferences.edit();
                 	editor.putBoolean("isLogin", false);
                 	editor.commit();
                 	// Re-runs the visibility logic directly, so with "isLogin" now false the login
                 	// row appears and the logout button hides without leaving the screen.
                 	onResume();
                 	
                 }
             })
             .create()
             .show();

			break;
		}

	}
	@Override
	protected void onResume() {
		// Read anew on each resume so a change made by another screen shows on return; a missing
		// key counts as logged out, which shows the login row.
		boolean isLogin=getSharedPreferences("addStars", Context.MODE_APPEND).getBoolean("isLogin", false);
		if(isLogin){
			ll_login.setVisibility(View.GONE);
			btn_quit.setVisibility(View.VISIBLE);
		}else{
			ll_login.setVisibility(View.VISIBLE);
			btn_quit.setVisibility(View.GONE);
			
		}
		
		// The view updates happen before the superclass call; the rows are already set when the
		// activity resumes.
		super.onResume();
	}
		
	/**
	 * Closes settings and plays the return slide animation instead of the default transition.
	 */
	public void onTitleLeft(View v){
		finish();
		overridePendingTransition(R.anim.activity_left_in, R.anim.activity_right_out);
	}
}
