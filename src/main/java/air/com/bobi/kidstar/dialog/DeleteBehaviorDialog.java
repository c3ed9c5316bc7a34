/*
 * Asks for confirmation before removing a behavior from the home page, and applies it through
 * DbManager.updateBehavionrIsUse. On success it broadcasts action_update_mainactivity_data and
 * finishes the activity. Both outcomes and the cancel button restart the application timer. onStop
 * and detaching clear the activity and behavior references.
 */
package air.com.bobi.kidstar.dialog;

import air.com.bobi.kidstar.MyAppliction;
import air.com.bobi.kidstar.bean.BehaviorBean;
import air.com.bobi.kidstar.controller.utils.ToastUtil;
import air.com.bobi.kidstar.db.DbManager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bobi.kidstar.R;

public class DeleteBehaviorDialog extends AlertDialog {
	private Activity activity;
	private BehaviorBean behavior;

	public DeleteBehaviorDialog(Activity activity, BehaviorBean behavior) {
		super(activity);
		this.activity = activity;
		this.behavior = behavior;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout llayout = new LinearLayout(activity);
		// With a root given, inflate attaches the layout to llayout and returns llayout, so the
		// width of the screen minus 40 px, e.g. 680 px on a 720-px screen, is set on that
		// container.
		View view = this.getLayoutInflater().inflate(R.layout.simplealertdialog,
				llayout);
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		android.view.ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(
				dm.widthPixels - 40, LinearLayout.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(params);
		setContentView(llayout);

		this.setCanceledOnTouchOutside(false);
		TextView tv_msg = (TextView) findViewById(R.id.tv_msg);
		Button btn_ok = (Button) findViewById(R.id.btn_ok);
		Button btn_cancel = (Button) findViewById(R.id.btn_cancel);

		tv_msg.setText("确定要在首页暂时移除"+behavior.behName+"行为吗?");
		btn_ok.setText(activity.getString(R.string.common_ok));
		btn_cancel.setText(activity.getString(R.string.cancel));

		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// activity becomes null once onStop or detaching has run, so a late click only
				// closes the dialog.
				if (activity == null) {
					cancel();
				} else {
					if (DbManager.getInstance().updateBehavionrIsUse(behavior.childId, behavior.behName)) {
						ToastUtil.showMsg("已删除");
						activity.sendBroadcast(new Intent("action_update_mainactivity_data"));
						MyAppliction.getInstance().startTimer();
						activity.finish();
					} else {
						MyAppliction.getInstance().startTimer();
						ToastUtil.showMsg("失败了,可能是你还没有保存该行为，不用删除！");
					}
					cancel();
				}
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancel();
				MyAppliction.getInstance().startTimer();
			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
		activity = null;
		behavior = null;
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		activity = null;
		behavior = null;
	}
	

	/**
	 * behavior is read in onCreate for the message and again on OK, so a new one changes the shown
	 * text only if set before the dialog is first shown.
	 */
	public void setBehavior(BehaviorBean behavior) {
		this.behavior = behavior;
	}

}
