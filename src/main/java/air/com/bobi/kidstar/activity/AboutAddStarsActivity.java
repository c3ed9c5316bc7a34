/*
 * Shows a static about screen. onCreate registers it in the application's activity list and fills
 * the title bar and the version text, onDestroy unregisters it, and resume and pause are reported
 * to the analytics agent.
 */
package air.com.bobi.kidstar.activity;

import air.com.bobi.kidstar.MyAppliction;
import air.com.bobi.kidstar.controller.utils.PhoneUtil;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bobi.kidstar.R;
import com.umeng.analytics.MobclickAgent;

public class AboutAddStarsActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyAppliction.getInstance().addActivity(this);
		setContentView(R.layout.about_add_stars);
		initLayout();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
		
	/**
	 * Closes with the reverse slide, left in and right out.
	 */
	@Override
	public void onTitleLeft(View view) {
		finish();
		overridePendingTransition(R.anim.activity_left_in,
				R.anim.activity_right_out);
	}

	/**
	 * Hides the save text and the settings icon of the shared title bar, leaving only the title.
	 */
	@Override
	public void initTitleLayout() {
		TextView tv_save=(TextView)findViewById(R.id.tv_title_save);
		TextView tv_title=(TextView)findViewById(R.id.tv_top_title);
		ImageView iv_setting=(ImageView)findViewById(R.id.iv_setting);
		tv_save.setVisibility(View.GONE);
		iv_setting.setVisibility(View.GONE);
		tv_title.setText(getString(R.string.title_about_addstars));
	}

	@Override
	public void initLayout() {
		initTitleLayout();
		//获取版本号
		TextView textView=(TextView)findViewById(R.id.tv_versionName);
		textView.setText(PhoneUtil.getVersion());
	}

	@Override
	public void recycleMemoryCache() {
		System.gc();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistered so that closeActivity no longer tries to finish this instance.
		MyAppliction.getInstance().removeActivity(this);
		recycleMemoryCache();
	}
	
	
}
