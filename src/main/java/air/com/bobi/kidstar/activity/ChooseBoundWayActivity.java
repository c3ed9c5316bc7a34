/*
 * Lets the user bind a device code to the child passed in the "child" extra, either typed into
 * et_box or read by the MipcaActivityCapture scanner. Both paths end in binding, which refuses a
 * code whose device slot the child already has filled and otherwise opens a BindAsyncTaskDialog. A
 * tap outside the focused field hides the soft keyboard.
 */
package air.com.bobi.kidstar.activity;

import air.com.bobi.kidstar.MyAppliction;
import air.com.bobi.kidstar.bean.ChildBean;
import air.com.bobi.kidstar.controller.utils.PhoneUtil;
import air.com.bobi.kidstar.controller.utils.StringUtil;
import air.com.bobi.kidstar.controller.utils.ToastUtil;
import air.com.bobi.kidstar.dialog.BindAsyncTaskDialog;
import air.com.bobi.kidstar.zxing.codescan.MipcaActivityCapture;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.bobi.kidstar.R;
import com.umeng.analytics.MobclickAgent;

public class ChooseBoundWayActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Request code that onActivityResult matches to recognise the scanner's reply.
	 */
	private static final int SCANNIN_GREQUEST_CODE = 1;
	private ChildBean child;
	private BindAsyncTaskDialog batDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_bound_way);
		MyAppliction.getInstance().addActivity(this);
		// Kept for isExist and the bind dialog; the caller must put a ChildBean under "child".
		child =(ChildBean) getIntent().getSerializableExtra("child");
		initLayout();
	}

	@Override
	public void initTitleLayout() {
		TextView tv_title = (TextView)findViewById(R.id.tv_top_title);
		tv_title.setText(getString(R.string.title_choose_boundway));
		findViewById(R.id.iv_setting).setVisibility(View.GONE);
		TextView tv_safe = (TextView)findViewById(R.id.tv_title_save);
		tv_safe.setVisibility(View.GONE);
	}

	@Override
	public void initLayout() {
		super.initLayout();
		initTitleLayout();
	}

	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {

		case SCANNIN_GREQUEST_CODE:
			if (resultCode == RESULT_OK) {
				// The scanner's text comes back in the "result" extra; any result code other than
				// RESULT_OK is ignored.
				Bundle bundle = data.getExtras();
				if (null != bundle.getString("result")) {
					binding(bundle.getString("result"));
				}
			}
			break;
		
		}
	}
	/**
	 * 判断编码第二个字符对应的设备是否已绑定
	 * @param code
	 * @return
	 */
	private boolean isExist(String code){
		// Only codes of length three or more are checked, and the second character picks the slot:
		// 's' is bobi1, 'm' is bobi2, 'l' is bobi3. Example: "xm12" with bobi2 set returns true.
		// Any other second character, or a shorter code, returns false.
		if(code.length()>2){
			Character typeChar = code.charAt(1);
			switch(typeChar){
			case 's': if(!TextUtils.isEmpty(child.bobi1))return true;break;
			case 'm': if(!TextUtils.isEmpty(child.bobi2))return true;break;
			case 'l': if(!TextUtils.isEmpty(child.bobi3))return true;break;
			}
		}
		return false;
	}

	@Override
	public void onTitleLeft(View view) {
		finish();
		overridePendingTransition(R.anim.activity_left_in,
				R.anim.activity_right_out);
	}
	
	private void binding(String pid){
		if(isExist(pid)){
			ToastUtil.showMsg(getString(R.string.choose_boundway_msg_bounded));
		}else{
			// A new dialog is built for each attempt, and the field keeps only the latest one.
			batDialog = new BindAsyncTaskDialog(this, child, pid);
			batDialog.show();
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_scanning:
			Intent intent = new Intent(this, MipcaActivityCapture.class);
			intent.putExtra("from_where", 1);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
			break;
		case R.id.btn_ok:
			EditText et_box = (EditText)findViewById(R.id.et_box);
			// StringUtil.isEmpty decides whether the field is empty; a non-empty code is passed on
			// untrimmed.
			if(StringUtil.isEmpty(et_box.getText().toString()))
				ToastUtil.showMsg(getString(R.string.choose_boundway_msg_inzhanghao));
			else
				binding(et_box.getText().toString());
			break;
		}
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View currentFocus = getCurrentFocus();
			// Only on ACTION_DOWN does PhoneUtil.isShouldHideInput decide, from the focused view
			// and the touch, whether to hide the keyboard.
			if (PhoneUtil.isShouldHideInput(currentFocus, ev)) {
				InputMethodManager imm = (InputMethodManager) this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(currentFocus.getWindowToken(),
							0);
				}
			}
			/*
			 * 必不可少，否则所有的组件都不会有TouchEvent了
			 */
			return super.dispatchTouchEvent(ev);
		}
		// Other actions bypass Activity.dispatchTouchEvent: the window gets the event first, and
		// onTouchEvent sees it only when the window does not consume it.
		return getWindow().superDispatchTouchEvent(ev) ? true : onTouchEvent(ev);
	}
	
	@Override
	public void recycleMemoryCache() {
		// Drops the references to the child and the dialog once the activity is destroyed.
		child=null;
		batDialog=null;
		System.gc();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyAppliction.getInstance().removeActivity(this);
		recycleMemoryCache();
	}
}
