/*
 * Alert dialog showing a fixed layout that explains the limit of ten behaviours in use at once.
 * The layout is wrapped in a LinearLayout so its width can be set to 90% of the screen, and
 * everything is built in onCreate, that is, on the first show.
 */
package air.com.bobi.kidstar.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bobi.kidstar.R;

/**
 * 提示最多同时使用10个行为。Its only button closes it; touching outside does not.
 */
public class MaxBehaviourDialog extends AlertDialog {

	public MaxBehaviourDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(getContext());
		View view = getLayoutInflater().inflate(R.layout.dialog_max_behaviour, null);
		// For example, a 1080-pixel-wide screen gives 972; the cast drops any fraction.
		int width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.9);
		// Layout params take effect only inside a parent, which is why the view is wrapped in a
		// LinearLayout.
		view.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
		layout.addView(view);
		setContentView(layout);
		this.setCanceledOnTouchOutside(false); //不点空处消失

		Button btn_ok = (Button) view.findViewById(R.id.btn_max_behaviour_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
