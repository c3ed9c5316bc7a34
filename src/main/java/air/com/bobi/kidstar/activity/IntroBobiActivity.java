/*
 * Shows a title bar and one block of text, both taken from the resource ids titleRes and textRes,
 * which subclasses replace in an instance initializer before onCreate reads them. The screen
 * registers itself with the application on create, drops out in onDestroy, and reports resume and
 * pause to the analytics agent.
 */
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
	/** The title and the text this screen shows. */
	protected int titleRes = R.string.introbobi_title, textRes = R.string.introbobi_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with removeActivity in onDestroy; keep both or neither.
		MyAppliction.getInstance().addActivity(this);
		setContentView(R.layout.activity_intro_bobi);
		// Must follow setContentView, since initTitleLayout looks up views in the inflated layout.
		initTitleLayout();
		((TextView) findViewById(R.id.tv_text)).setText(textRes);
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
		// Hides the save text and the settings icon of the shared title bar; this screen only
		// reads.
		findViewById(R.id.tv_title_save).setVisibility(View.GONE);
		findViewById(R.id.iv_setting).setVisibility(View.GONE);
		((TextView) findViewById(R.id.tv_top_title)).setText(titleRes);
	}

	@Override
	public void onTitleLeft(View view) {
		// The left title button closes the screen, and the transition slides it out to the right
		// as a back step.
		finish();
		overridePendingTransition(R.anim.activity_left_in, R.anim.activity_right_out);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyAppliction.getInstance().removeActivity(this);
	}
}
