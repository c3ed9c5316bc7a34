/*
 * A popup numeric keypad that poses a random multiplication and reports through OnCompleteListener
 * whether the user answered correctly or closed it. initPopuWindow inflates and creates the inner
 * popup on its first call, draws a new question on every call, dims the host window and shows the
 * popup centred. Dismissal restores full opacity. Each key press updates the answer and checks it
 * once it has two digits; a wrong answer is cleared, the device vibrates and the layout shakes.
 * The listener must be set before the popup is shown, since closing and a correct answer both call
 * it.
 */
package air.com.bobi.kidstar.activity;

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

public class MultiplicationVerifyActivity extends PopupWindow implements View.OnClickListener,View.OnTouchListener {
	
	Button b1,b2,b3,b4,b5,b6,b7,b8,b9,b0,b_dele;
	EditText et;
	TextView tv;
	/**
	 * flag holds the current length of the typed answer, refreshed after every key press.
	 */
	int code,flag;
	int width;
	Context context;
	private View contentView;
	Activity activity;
	private OnCompleteListener mCompleteListener;
	
	public interface OnCompleteListener{
		public void onComplete(boolean isSuccess);
	}
	
	/**
	 * The product the typed answer is compared against; replaced on each initPopuWindow call.
	 */
	int result;
	private PopupWindow popuWindow;
	public MultiplicationVerifyActivity(Activity activity,Context context,int width) {
		this.context=context;
		this.width=width;
		this.activity=activity;
	}
	
	/**
	 * 初始化键盘
	 */
	public void initPopuWindow(View parent) {
		// The popup and its layout are created on the first call only. Later calls reuse them but
		// rebind the views, draw a new question and clear the answer.
		if(popuWindow == null){
			// 获取自定义布局文件verification_code.xml的视图
			contentView = LayoutInflater.from(context).inflate(
					R.layout.verification_code, null);
			
			// 创建PopupWindow实例,宽度为width,高度自适应
			popuWindow = new PopupWindow(contentView,
					width,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		// Views are looked up and listeners attached again on every call, even when the popup is
		// reused.
		ImageButton ib=(ImageButton) contentView.findViewById(R.id.ib_close);
		tv=(TextView) contentView.findViewById(R.id.tv_keyboard);
		et=(EditText) contentView.findViewById(R.id.et_result);
		
		b1=(Button) contentView.findViewById(R.id.keyboard_button1);
		b2=(Button) contentView.findViewById(R.id.keyboard_button2);
		b3=(Button) contentView.findViewById(R.id.keyboard_button3);
		b4=(Button) contentView.findViewById(R.id.keyboard_button4);
		b5=(Button) contentView.findViewById(R.id.keyboard_button5);
		b6=(Button) contentView.findViewById(R.id.keyboard_button6);
		b7=(Button) contentView.findViewById(R.id.keyboard_button7);
		b8=(Button) contentView.findViewById(R.id.keyboard_button8);
		b9=(Button) contentView.findViewById(R.id.keyboard_button9);
		b0=(Button) contentView.findViewById(R.id.keyboard_button0);
		b_dele=(Button) contentView.findViewById(R.id.keyboard_dele);
		
		b1.setOnClickListener(this);
		b2.setOnClickListener(this);
		b3.setOnClickListener(this);
		b4.setOnClickListener(this);
		b5.setOnClickListener(this);
		b6.setOnClickListener(this);
		b7.setOnClickListener(this);
		b8.setOnClickListener(this);
		b9.setOnClickListener(this);
		b0.setOnClickListener(this);
		
		b1.setOnTouchListener(this);
		b2.setOnTouchListener(this);
		b3.setOnTouchListener(this);
		b4.setOnTouchListener(this);
		b5.setOnTouchListener(this);
		b6.setOnTouchListener(this);
		b7.setOnTouchListener(this);
		b8.setOnTouchListener(this);
		b9.setOnTouchListener(this);
		b0.setOnTouchListener(this);
		
		b_dele.setOnTouchListener(this);
		b_dele.setOnClickListener(this);
		
		// Each factor is 4 plus a value in [0, 5), truncated, so 4 to 8; the product therefore
		// runs from 16 to 64 and always has two digits, which is what the length-2 check relies
		// on.
		int a=(int) (4+Math.random()*5);
		int b=(int) (4+Math.random()*5);
		result=a*b;
		tv.setText(a+"  "+"X"+"  "+b+"  "+"="+"  "); 
		// Clears any answer left from an earlier showing of the reused popup.
		et.setText("");
		ib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popuWindow.dismiss();
				// Closing counts as a failed verification for the caller.
				mCompleteListener.onComplete(false);
			}
		});
		// A fully transparent background, so only the inflated layout's own drawing is visible.
		ColorDrawable cd = new ColorDrawable(0x00000000);
		popuWindow.setBackgroundDrawable(cd);
		// Dims the whole host window to 40% opacity while the keypad is up; the dismiss listener
		// below sets it back to 1.0.
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = 0.4f;
		activity.getWindow().setAttributes(lp);
		popuWindow.setOutsideTouchable(false);
		popuWindow.setFocusable(false);
		
		// Shown centred over the parent's parent view, offset 5 pixels in each direction.
		popuWindow.showAtLocation((View) parent.getParent(),
		Gravity.CENTER, 5, 5);
	popuWindow.update();
		
		// Covers every dismissal path, both the close button and a correct answer, so the host
		// window is always restored.
		popuWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
				lp.alpha = 1.0f;
				activity.getWindow().setAttributes(lp);
			}
		});
	}
		
	/**
	 * Acts only at exactly two digits. With 7 X 6 shown, typing 4 then 2 dismisses the popup and
	 * reports true, while 4 then 1 clears the field and shakes. Only digit keys append text, so
	 * the parse sees digits only.
	 */
	private void pandaun() {
		if(flag==2){
			if(Integer.parseInt(et.getText().toString())==result){
				popuWindow.dismiss();
				mCompleteListener.onComplete(true);
				
			}else{
				et.setText("");
				zhendong();
			}
		}
		
	}

	private void zhendong() {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE); 
		// Vibrates for 500 milliseconds, then plays the shake animation on the keypad layout.
		vibrator.vibrate(500); 
		Animation animation = AnimationUtils.loadAnimation(context,R.anim.chandouba);
		contentView.startAnimation(animation);
	}
	
	@Override
	public void onClick(View v) {
		// Each digit key appends its own button label, so the value entered is whatever text the
		// button shows.
		switch (v.getId()) {
		case R.id.keyboard_button1:
			et.append(b1.getText().toString());
			flag=et.length();
			pandaun();
			break;

		case R.id.keyboard_button2:
			et.append(b2.getText().toString());
			flag=et.length();
			pandaun();
			break;
		case R.id.keyboard_button3:
			et.append(b3.getText().toString());
			flag=et.length();
			pandaun();
			break;
		case R.id.keyboard_button4:
			et.append(b4.getText().toString());
			flag=et.length();
			pandaun();
			break;
		case R.id.keyboard_button5:
			et.append(b5.getText().toString());
			flag=et.length();
			pandaun();
			break;
		case R.id.keyboard_button6:
			et.append(b6.getText().toString());
			flag=et.length();
			pandaun();
			break;
		case R.id.keyboard_button7:
			et.append(b7.getText().toString());
			flag=et.length();
			pandaun();
			break;
		case R.id.keyboard_button8:
			et.append(b8.getText().toString());
			flag=et.length();
			pandaun();
			break;
		case R.id.keyboard_button9:
			et.append(b9.getText().toString());
			flag=et.length();
			pandaun();
			break;
		case R.id.keyboard_button0:
			et.append(b0.getText().toString());
			flag=et.length();
			pandaun();
			break;
		case R.id.keyboard_dele:
			// Clears the whole answer rather than one digit; flag becomes 0, so the following
			// check does nothing.
			et.setText(null);
			flag=et.length();
			pandaun();
			break;
		default:
			break;
		}
	
	}
	
	
	public void setOnCompleteListener(OnCompleteListener mCompleteListener){
		this.mCompleteListener = mCompleteListener;
	}


	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		// Text turns white while a key is held down and black when released.
		if(arg1.getAction()==MotionEvent.ACTION_UP){
			((Button)arg0).setTextColor(0xff000000);
			
		}else if(arg1.getAction()==MotionEvent.ACTION_DOWN){
			((Button)arg0).setTextColor(0xffffffff);
			
		}
		// Returning false leaves the event unconsumed, so the click listener still fires after the
		// colour change.
		return false;
	}
	
	
	
}
