/*
 * Shows a parent check as a popup in which a random product of two factors from 4 to 8 must be
 * typed on an on-screen keypad. The popup and its views are built once on the first initPopuWindow
 * call and reused; each call picks a new question, dims the activity window and shows it. Every
 * key tap goes through onClick, which records the answer length in flag and calls pandaun, which
 * compares the two-digit answer with result. A correct answer or the close button dismisses the
 * popup and reports true or false to the OnCompleteListener, and dismissal restores the window
 * brightness.
 */
package air.com.bobi.kidstar.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bobi.kidstar.R;

/**
 * 家长验证窗口
 */
public class MultiplicationVerifyWindow extends PopupWindow implements View.OnClickListener, View.OnTouchListener {
	/**
	 * The window actually shown is this field, created once inside initPopuWindow, not this object
	 * itself; null means the views are not built yet.
	 */
	private PopupWindow popuWindow;
	private EditText et;
	private TextView tv;
	private View contentView;//弹出窗体
	private Button digitButton0;
	private Button digitButton1;
	private Button digitButton2;
	private Button digitButton3;
	private Button digitButton4;
	private Button digitButton5;
	private Button digitButton6;
	private Button digitButton7;
	private Button digitButton8;
	private Button digitButton9;
	private Button deleteButton;// 数字键 + 删除
    /**
     * Length of the typed answer, refreshed by every key before pandaun reads it; the check runs
     * only when it equals 2.
     */
    private int flag; 
	/**
	 * Expected product for the question currently on screen, replaced on every initPopuWindow
	 * call.
	 */
	private int result;
	/**
	 * Popup width in pixels passed by the caller; the height wraps the inflated content.
	 */
	private int width;
	private Activity activity;
	/**
	 * Receives the outcome; both the close button and a correct answer call it with no null check.
	 */
	private OnCompleteListener mCompleteListener;
	
	/**
	 * Only stores the arguments; nothing is inflated until initPopuWindow, which must be called
	 * before the keypad exists.
	 */
	public MultiplicationVerifyWindow(Activity activity, int width) {
		super();
		this.width = width;
		this.activity = activity;
	}

	/**
	 * v must have a parent View, because the popup is anchored to v's parent and centred on the
	 * screen.
	 */
	public void initPopuWindow(View v) {
		if (popuWindow == null) {
			contentView = LayoutInflater.from(activity).inflate(R.layout.verification_code, null);
			popuWindow = new PopupWindow(contentView, width, ViewGroup.LayoutParams.WRAP_CONTENT);
			
			ImageButton ib = (ImageButton) contentView.findViewById(R.id.ib_close);
			
			tv = (TextView) contentView.findViewById(R.id.tv_keyboard);
			et = (EditText) contentView.findViewById(R.id.et_result);
			digitButton1 = (Button) contentView.findViewById(R.id.keyboard_button1);
			digitButton2 = (Button) contentView.findViewById(R.id.keyboard_button2);
			digitButton3 = (Button) contentView.findViewById(R.id.keyboard_button3);
			digitButton4 = (Button) contentView.findViewById(R.id.keyboard_button4);
			digitButton5 = (Button) contentView.findViewById(R.id.keyboard_button5);
			digitButton6 = (Button) contentView.findViewById(R.id.keyboard_button6);
			digitButton7 = (Button) contentView.findViewById(R.id.keyboard_button7);
			digitButton8 = (Button) contentView.findViewById(R.id.keyboard_button8);
			digitButton9 = (Button) contentView.findViewById(R.id.keyboard_button9);
			digitButton0 = (Button) contentView.findViewById(R.id.keyboard_button0);
			deleteButton = (Button) contentView.findViewById(R.id.keyboard_dele);
			
			digitButton1.setOnClickListener(this);
			digitButton2.setOnClickListener(this);
			digitButton3.setOnClickListener(this);
			digitButton4.setOnClickListener(this);
			digitButton5.setOnClickListener(this);
			digitButton6.setOnClickListener(this);
			digitButton7.setOnClickListener(this);
			digitButton8.setOnClickListener(this);
			digitButton9.setOnClickListener(this);
			digitButton0.setOnClickListener(this);
			deleteButton.setOnClickListener(this);
			
			digitButton1.setOnTouchListener(this);
			digitButton2.setOnTouchListener(this);
			digitButton3.setOnTouchListener(this);
			digitButton4.setOnTouchListener(this);
			digitButton5.setOnTouchListener(this);
			digitButton6.setOnTouchListener(this);
			digitButton7.setOnTouchListener(this);
			digitButton8.setOnTouchListener(this);
			digitButton9.setOnTouchListener(this);
			digitButton0.setOnTouchListener(this);
			deleteButton.setOnTouchListener(this);
			
			// Closing counts as a failed check: the popup is dismissed first, then the listener
			// gets false.
			ib.setOnClickListener(new View.OnClickListener() {
                     public void onClick(View v) {
                    	popuWindow.dismiss();
                    	mCompleteListener.onComplete(false);
                           }
                      });
			
			// A fully transparent background, so only the inflated layout is visible over the
			// dimmed activity.
			ColorDrawable cd = new ColorDrawable(0x00000000);   
			popuWindow.setBackgroundDrawable(cd);  
			popuWindow.setOutsideTouchable(false);
			// Not focusable, so the popup does not take input focus; digits reach the EditText
			// only through the keypad buttons.
			popuWindow.setFocusable(false);  
	        // 添加pop窗口关闭事件  
	        popuWindow.setOnDismissListener(new OnDismissListener() {  
	            @Override  
	            public void onDismiss() {  
	                // Undoes the 0.4 dimming set on every show, whichever path dismisses the
	                // popup, close button or correct answer.
	                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();  
	                lp.alpha = 1f;  
	                activity.getWindow().setAttributes(lp);  
	            }  
	         });
		}
		// The same buttons are reused across showings, so the highlight left by the last tap of
		// the previous session is cleared here.
		initBrnBackgroundResource2();
        // 设置背景颜色变暗  
        WindowManager.LayoutParams lp = activity.getWindow()
                .getAttributes();
        // Dims the whole activity window behind the popup; the dismiss listener sets it back to 1.
        lp.alpha = 0.4f;
        activity.getWindow().setAttributes(lp);
		
		// Math.random()*5 lies in [0,5) and the cast truncates to 0..4, so each factor is 4..8;
		// e.g. 0.73*5=3.65 gives 3, plus 4 is 7. The product is 16..64, always two digits, which
		// is why pandaun checks at length 2.
		int result1 = 4 + (int) (Math.random() * 5);
		int result2 = 4 + (int) (Math.random() * 5);
		result = result1 * result2;
		// For factors 7 and 6 the prompt reads "7  X  6  =  "; the answer goes into et beside it.
		tv.setText(result1 + "  " + "X" + "  " + result2 + "  " + "=" + "  ");
		// Clears any partial answer left from a previous showing.
		et.setText("");
		
		popuWindow.showAtLocation(((View)v.getParent()), Gravity.CENTER, 5, 5);
		popuWindow.update();
	}
	
	/**
	 * Does nothing until two digits are typed. For 7×6=42: typing 4 makes flag 1 and nothing
	 * happens; typing 2 makes flag 2, 42 matches, so the popup closes and the listener gets true.
	 * Typing 43 instead clears the field and shakes, with no listener call, so the user simply
	 * tries again.
	 */
	private void pandaun() {
		if (flag == 2) {
			if (Integer.parseInt(et.getText().toString()) == result) {
				popuWindow.dismiss();
				mCompleteListener.onComplete(true);
			} else {
				et.setText("");
				zhendong();
			}
		}
    }
	
	/**
	 * Wrong-answer feedback: a 200 ms vibration plus the shake animation resource played on the
	 * whole popup content.
	 */
	private void zhendong() {
		Vibrator vi = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		vi.vibrate(200);
		Animation shake = AnimationUtils.loadAnimation(activity, R.anim.chandouba); //加载动画资源文件
		contentView.startAnimation(shake);
	}
	
	@Override
	public void onClick(View v) {
		// Every digit case runs the same steps in the same order: append the key's label, store
		// the new length in flag, highlight the key, then check; flag must be set before pandaun
		// reads it.
		switch (v.getId()) {
		case R.id.keyboard_button1:
			//输入结果
			et.append(digitButton1.getText().toString());
			flag = et.length();
			initBrnBackgroundResource((Button)v);
			pandaun();
			break;
		case R.id.keyboard_button2:
			//输入结果
			et.append(digitButton2.getText().toString());
			flag = et.length();
			initBrnBackgroundResource((Button)v);
			pandaun();
			break;
		case R.id.keyboard_button3:
			//输入结果
			et.append(digitButton3.getText().toString());
			flag = et.length();
			initBrnBackgroundResource((Button)v);
			pandaun();
			break;
		case R.id.keyboard_button4:
			//输入结果
			et.append(digitButton4.getText().toString());
			flag = et.length();
			initBrnBackgroundResource((Button)v);
			pandaun();
			break;
		case R.id.keyboard_button5:
			//输入结果
			et.append(digitButton5.getText().toString());
			flag = et.length();
			initBrnBackgroundResource((Button)v);
			pandaun();
			break;
		case R.id.keyboard_button6:
			//输入结果
			et.append(digitButton6.getText().toString());
			flag = et.length();
			initBrnBackgroundResource((Button)v);
			pandaun();
			break;
		case R.id.keyboard_button7:
			//输入结果
			et.append(digitButton7.getText().toString());
			flag = et.length();
			initBrnBackgroundResource((Button)v);
			pandaun();
			break;
		case R.id.keyboard_button8:
			//输入结果
			et.append(digitButton8.getText().toString());
			flag = et.length();
			initBrnBackgroundResource((Button)v);
			pandaun();
			break;
		case R.id.keyboard_button9:
			//输入结果
			et.append(digitButton9.getText().toString());
			flag = et.length();
			initBrnBackgroundResource((Button)v);
			pandaun();
			break;
		case R.id.keyboard_button0:
			//输入结果
			et.append(digitButton0.getText().toString());
			flag = et.length();
			initBrnBackgroundResource((Button)v);
			pandaun();
			break;
		case R.id.keyboard_dele:
			//删除文本框内容
			et.setText(null);
			flag = et.length();
			initBrnBackgroundResource((Button)v);
			pandaun();
			break;
		}
	}
	
	/**
	 * Returns all eleven keys to the normal background and text colour, then marks only the tapped
	 * key with the pressed background and white text.
	 */
	private void initBrnBackgroundResource(Button btn) {
		digitButton1.setBackgroundResource(R.drawable.keyboard_bg);
		digitButton2.setBackgroundResource(R.drawable.keyboard_bg);
		digitButton3.setBackgroundResource(R.drawable.keyboard_bg);
		digitButton4.setBackgroundResource(R.drawable.keyboard_bg);
		digitButton5.setBackgroundResource(R.drawable.keyboard_bg);
		digitButton6.setBackgroundResource(R.drawable.keyboard_bg);
		digitButton7.setBackgroundResource(R.drawable.keyboard_bg);
		digitButton8.setBackgroundResource(R.drawable.keyboard_bg);
		digitButton9.setBackgroundResource(R.drawable.keyboard_bg);
		digitButton0.setBackgroundResource(R.drawable.keyboard_bg);
		deleteButton.setBackgroundResource(R.drawable.keyboard_bg);
		
		digitButton1.setTextColor(activity.getResources().getColorStateList(R.drawable.textcolor_blue2));
		digitButton2.setTextColor(activity.getResources().getColorStateList(R.drawable.textcolor_blue2));
		digitButton3.setTextColor(activity.getResources().getColorStateList(R.drawable.textcolor_blue2));
		digitButton4.setTextColor(activity.getResources().getColorStateList(R.drawable.textcolor_blue2));
		digitButton5.setTextColor(activity.getResources().getColorStateList(R.drawable.textcolor_blue2));
		digitButton6.setTextColor(activity.getResources().getColorStateList(R.drawable.textcolor_blue2));
		digitButton7.setTextColor(activity.getResources().getColorStateList(R.drawable.textcolor_blue2));
		digitButton8.setTextColor(activity.getResources().getColorStateList(R.drawable.textcolor_blue2));
		digitButton9.setTextColor(activity.getResources().getColorStateList(R.drawable.textcolor_blue2));
		digitButton0.setTextColor(activity.getResources().getColorStateList(R.drawable.textcolor_blue2));
		deleteButton.setTextColor(activity.getResources().getColorStateList(R.drawable.textcolor_blue2));
		
		btn.setBackgroundResource(R.drawable.press_button_bg);
		btn.setTextColor(0xffffffff);
	}
	
	/**
	 * The same reset as initBrnBackgroundResource but with no key marked, used when the popup is
	 * shown.
	 */
	private void initBrnBackgroundResource2() {
		digitButton1.setBackgroundResource(R.drawable.keyboard_bg);
		digitButton2.setBackgroundResource(R.drawable.keyboard_bg);
		digitButton3.setBackgroundResource(R.drawable.keyboard_bg);
		digitButton4.setBackgroundResource(R.drawable.keyboard_bg);
		digitButton5.setBackgroundResource(R.drawable.keyboard_bg);
		digitButton6.setBackgroundResource(R.drawable.keyboard_bg);
		digitButton7.setBackgroundResource(R.drawable.keyboard_bg);
		digitButton8.setBackgroundResource(R.drawable.keyboard_bg);
		digitButton9.setBackgroundResource(R.drawable.keyboard_bg);
		digitButton0.setBackgroundResource(R.drawable.keyboard_bg);
		deleteButton.setBackgroundResource(R.drawable.keyboard_bg);
		
		digitButton1.setTextColor(activity.getResources().getColorStateList(R.drawable.textcolor_blue2));
		digitButton2.setTextColor(activity.getResources().getColorStateList(R.drawable.textcolor_blue2));
		digitButton3.setTextColor(activity.getResources().getColorStateList(R.drawable.textcolor_blue2));
		digitButton4.setTextColor(activity.getResources().getColorStateList(R.drawable.textcolor_blue2));
		digitButton5.setTextColor(activity.getResources().getColorStateList(R.drawable.textcolor_blue2));
		digitButton6.setTextColor(activity.getResources().getColorStateList(R.drawable.textcolor_blue2));
		digitButton7.setTextColor(activity.getResources().getColorStateList(R.drawable.textcolor_blue2));
		digitButton8.setTextColor(activity.getResources().getColorStateList(R.drawable.textcolor_blue2));
		digitButton9.setTextColor(activity.getResources().getColorStateList(R.drawable.textcolor_blue2));
		digitButton0.setTextColor(activity.getResources().getColorStateList(R.drawable.textcolor_blue2));
		deleteButton.setTextColor(activity.getResources().getColorStateList(R.drawable.textcolor_blue2));
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
	
	public interface OnCompleteListener{
		/**
		 * isCorrect is true after a matching answer and false when the close button was used.
		 */
		void onComplete(boolean isCorrect);
	}
	
	/**
	 * Must be set before the popup is shown, since both outcome paths call the listener directly.
	 */
	public void setOnCompleteListener(OnCompleteListener l) {
		mCompleteListener = l;
	}
}
