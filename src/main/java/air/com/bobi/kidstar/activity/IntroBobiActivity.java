package air.com.bobi.kidstar.activity;

import air.com.bobi.kidstar.MyAppliction;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bobi.kidstar.R;
import com.umeng.analytics.MobclickAgent;

/**
 * About the Bobi device, opened by the about link on the child details screen. Text only.
 */
public class IntroBobiActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyAppliction.getInstance().addActivity(this);
		setContentView(R.layout.activity_intro_bobi);
		initTitleLayout();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void initTitleLayout() {
		findViewById(R.id.tv_title_save).setVisibility(View.GONE);
		findViewById(R.id.iv_setting).setVisibility(View.GONE);
		((TextView) findViewById(R.id.tv_top_title)).setText(getString(R.string.introbobi_title));
	}

	@Override
	public void onTitleLeft(View view) {
		finish();
		overridePendingTransition(R.anim.activity_left_in, R.anim.activity_right_out);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyAppliction.getInstance().removeActivity(this);
	}
}
