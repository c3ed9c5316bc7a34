/*
 * Shows a message that closes itself after a delay and then calls an optional listener. show()
 * posts dismissRunnable on a Handler made in the constructor; the runnable dismisses the dialog
 * and then calls this class's own no-argument OnDismissListener. The constructors differ only in
 * whether a delay and a listener are given; the delay defaults to 0.
 */
package air.com.bobi.kidstar.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.bobi.kidstar.R;

public class ToastDialog extends AlertDialog {
	private String message;
	/**
	 * Delay in milliseconds before the timed close; 0 closes on the next pass of the message loop
	 * after show.
	 */
	private int delayDismissTime;
	private Handler handler;
	private Runnable dismissRunnable;
	/**
	 * This class's own listener type, not the platform's; it is called only by the timed close.
	 */
	private OnDismissListener onDismissListener;
	
	public ToastDialog(Context context, String message) {
		super(context);
		this.delayDismissTime = 0;
		this.message = message;
		// Bound to the Looper of the thread that builds the dialog, which must have one; the close
		// runs on that thread.
		handler = new Handler();
		dismissRunnable = new Runnable() {
			
			@Override
			public void run() {
				dismiss();
				if (onDismissListener != null) {
					onDismissListener.onDismiss();
				}
			}
		};
	}
	
	public ToastDialog(Context context, String message, int delayDismissTime) {
		this(context, message);
		this.delayDismissTime = delayDismissTime;
	}
	
	public ToastDialog(Context context, String message, int delayDismissTime
			, OnDismissListener onDismissListener) {
		this(context, message);
		this.delayDismissTime = delayDismissTime;
		this.onDismissListener = onDismissListener;
	}
	
	public ToastDialog(Context context, String message
			, OnDismissListener onDismissListener) {
		this(context, message);
		this.onDismissListener = onDismissListener;
	}
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog);
		TextView tv_tip = (TextView) findViewById(R.id.tv_tip);
		tv_tip.setText(message);
		this.setCanceledOnTouchOutside(false); //不点空处消失
	}
	
	@Override
	public void show() {
		super.show();
		// Each call to show posts one more timed close.
		handler.postDelayed(dismissRunnable, delayDismissTime);
	}
	
	/**
	 * Takes no arguments, unlike DialogInterface.OnDismissListener, and is called just after the
	 * timed dismiss.
	 */
	public static interface OnDismissListener {
		void onDismiss();
	}
}
