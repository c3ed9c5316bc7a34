/*
 * Prompts the parent, based on how many behaviours exist now, to add another one; OK opens
 * BehaviourEdActivity in add mode and waits for a result. currentSize picks the message and the OK
 * label: 3, 4, 5, and 6 or more each get their own pair. The context must be a MainActivity,
 * because the OK click casts it to start the activity with MainActivity's request code.
 */
package air.com.bobi.kidstar.dialog;

import air.com.bobi.kidstar.activity.BehaviourEdActivity;
import air.com.bobi.kidstar.activity.MainActivity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bobi.kidstar.R;

/**
 * 提示家长行为设定
 * */
public class HintBehaviourNumDialog extends AlertDialog {

  private Context context;
  /**
   * Behaviour count given at construction. Below 3, no message is chosen, so the text view gets
   * null and OK keeps its first label.
   */
  private int currentSize;

  public HintBehaviourNumDialog(Context context, int currentSize) {
    super(context);
    this.context = context;
    this.currentSize = currentSize;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    LinearLayout llayout = new LinearLayout(context);
    // Inflated without a root and then added to llayout, so the params below apply inside it: 95%
    // of screen width, e.g. 684 px on a 720 px screen.
    View view = getLayoutInflater().inflate(R.layout.simplealertdialog, null);
    DisplayMetrics dm = context.getResources().getDisplayMetrics();
    view.setLayoutParams(new LinearLayout.LayoutParams((int) (dm.widthPixels * 0.95), LinearLayout.LayoutParams.WRAP_CONTENT));
    llayout.addView(view);
    setContentView(llayout);
    // Views are looked up through view, which already holds the inflated layout.
    TextView tv_msg = (TextView) view.findViewById(R.id.tv_msg);
    Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
    Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
    // Default label, which the size branches below replace when currentSize is 3 or more.
    btn_ok.setText(context.getString(R.string.dialog_btn_ok1));
    btn_cancel.setText(context.getString(R.string.common_cancel));
    btn_ok.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // The result comes back to MainActivity under BEHAVIOURED_REQUEST_CODE.
        Intent intent = new Intent();
        intent.putExtra("action_addedit_behaviour", BehaviourEdActivity.ACTION_ADD);
        intent.setClass(context, BehaviourEdActivity.class);
        ((MainActivity) context).startActivityForResult(intent, MainActivity.BEHAVIOURED_REQUEST_CODE);
        dismiss();
      }
    });
    btn_cancel.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // cancel rather than dismiss, so a cancel listener set by the caller also runs.
        cancel();
      }
    });
    String msg = null;
    if (currentSize == 3) {
      msg = context.getString(R.string.dialog_msg1);
      btn_ok.setText(context.getString(R.string.dialog_btn_ok1));
    } else if (currentSize == 4) {
      msg = context.getString(R.string.dialog_msg2);
      btn_ok.setText(context.getString(R.string.dialog_btn_ok2));
    } else if (currentSize == 5) {
      msg = context.getString(R.string.dialog_msg3);
      btn_ok.setText(context.getString(R.string.dialog_btn_ok3));
    } else if (currentSize >= 6) {
      msg = context.getString(R.string.dialog_msg4);
      btn_ok.setText(context.getString(R.string.dialog_btn_ok4));
    }
    tv_msg.setText(msg);
  }

}
