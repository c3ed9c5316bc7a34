/*
 * Creates an AlertDialog with no title or buttons and shows it. It then replaces the window
 * content with the given layout and optionally sets the window size in pixels. The caller keeps
 * the returned dialog so it can dismiss it later.
 */
package air.com.bobi.kidstar.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.Window;
import android.view.WindowManager;

/**
 * 显示以某个布局为内容的对话框（如加载中的进度框）
 */
public class ShowDialogUtil {

	/**
	 * 创建并显示对话框，返回它以便之后 dismiss。
	 * width/height 为像素，0 表示按内容大小；cancelable 表示能否用返回键取消。
	 */
	public static AlertDialog getShowDialog(Activity activity, int layoutResId, int width, int height, boolean cancelable) {
		AlertDialog dialog = new AlertDialog.Builder(activity).create();
		dialog.setCancelable(cancelable);
		// Outside touches never dismiss the dialog; only the back key can, and only when
		// cancelable is true.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		// 内容要在 show 之后设置，否则会被 AlertDialog 自己的布局替换
		Window window = dialog.getWindow();
		window.setContentView(layoutResId);
		// Only positive sizes are applied: width 600 with height 0 sets the width and keeps the
		// window's default height.
		if (width > 0 || height > 0) {
			WindowManager.LayoutParams params = window.getAttributes();
			if (width > 0) {
				params.width = width;
			}
			if (height > 0) {
				params.height = height;
			}
			// The changed parameters take effect only once they are set back on the window.
			window.setAttributes(params);
		}
		return dialog;
	}
}
