/*
 * Shows a static training-guide screen in the shared title-bar layout, with the bar's save text
 * and settings icon hidden and its title text set.
 */
package air.com.bobi.kidstar.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bobi.kidstar.R;

public class HowToTrainActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.how_to_train);
        
        findViewById(R.id.tv_title_save).setVisibility(View.GONE);
        findViewById(R.id.iv_setting).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.tv_top_title)).setText("如何培养");
        
	}
	
	
	/**
	 * Closes the screen and plays the return slide animation instead of the default transition.
	 */
	public void onTitleLeft(View v){
		finish();
		overridePendingTransition(R.anim.activity_left_in, R.anim.activity_right_out);
	}
	
}
