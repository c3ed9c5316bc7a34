/*
 * Shows a fixed note layout with bold text and one button that closes it, sized to 90% of the
 * screen width and 180 dp tall; it takes no data from the caller.
 */
package air.com.bobi.kidstar.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bobi.kidstar.R;

public class ExchangeCupContentDialog extends AlertDialog {
	
	public ExchangeCupContentDialog(Context context) {
		super(context);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		LinearLayout layout = new LinearLayout(getContext());
		// Because a root is given, the layout is attached to layout and view is that same outer
		// layout.
		View view = this.getLayoutInflater().inflate(R.layout.note_dialog, layout);
		
		int width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.9);
		// 180 dp turned into pixels, e.g. 180 × 2.0 = 360 px at density 2.0.
		int height = (int) (180 * getContext().getResources().getDisplayMetrics().density);
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(width, height);
		view.setLayoutParams(lParams);
		setContentView(layout);
		
		
		this.setCanceledOnTouchOutside(false); //不点空处消失
		
		TextView note_TextView = (TextView) findViewById(R.id.note_dialog_textview);
		// Fake bold makes the paint draw heavier strokes, so no bold typeface is needed.
		note_TextView.getPaint().setFakeBoldText(true);
		
		Button btn_ok = (Button) findViewById(R.id.note_dialog_button);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	
}
