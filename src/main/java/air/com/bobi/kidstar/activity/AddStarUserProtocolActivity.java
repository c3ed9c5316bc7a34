package air.com.bobi.kidstar.activity;

import com.bobi.kidstar.R;

/**
 * The user agreement, opened from the login screen. Text only, as IntroBobiActivity.
 */
public class AddStarUserProtocolActivity extends IntroBobiActivity {
	{
		titleRes = R.string.userprotocol_title;
		textRes = R.string.userprotocol_content;
	}
}
