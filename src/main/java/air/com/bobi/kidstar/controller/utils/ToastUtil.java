/*
 * Shows a short toast through the application context, so callers need no Context.
 */
package air.com.bobi.kidstar.controller.utils;

import air.com.bobi.kidstar.MyAppliction;

import android.widget.Toast;

public class ToastUtil {
	public static final void showMsg(String msg) {
		Toast.makeText(MyAppliction.getMyApplictionContext(), msg,
				Toast.LENGTH_SHORT).show();
	}
}
