/*
 * Asks the user to confirm the phone number before a verification code is requested. It shows the
 * number as "+code" followed by the digits grouped with spaces. OK closes the dialog and asks
 * SMSSDK for a code with the country code and the raw number; cancel only closes it. Layout, style
 * and strings come from the SMS SDK's R class.
 */
package air.com.bobi.kidstar.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.smssdk.R;
import cn.smssdk.SMSSDK;

public class SendVerifyCodeDialog extends AlertDialog {
	/**
	 * Country code without the plus sign, which onCreate adds.
	 */
	private String code;
	private String phone;
	
	public SendVerifyCodeDialog(Context context, String code, String phone) {
		super(context, R.style.CommonDialog);
		this.code = code;
		this.phone = phone;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smssdk_send_msg_dialog);
		this.setCanceledOnTouchOutside(false); //不点空处消失
		// e.g. code "86" and phone "13812345678" give "+86 138 1234 5678".
		String phoneNum = "+" + code + " " + splitPhoneNum(this.phone);
		((TextView) findViewById(R.id.tv_phone)).setText(phoneNum);
		TextView tv = (TextView) findViewById(R.id.tv_dialog_hint);
		tv.setText(Html.fromHtml(getContext().getString(R.string.smssdk_make_sure_mobile_detail)));
		((Button) findViewById(R.id.btn_dialog_ok)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sends the raw phone, not the spaced display form.
				dismiss();
				//重新点击获取验证码
				SMSSDK.getVerificationCode(code, phone);
			}
		});
		
		((Button) findViewById(R.id.btn_dialog_cancel)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	/** 分割手机号 */
	private String splitPhoneNum(String phone) {
		// Groups digits in fours from the right, e.g. "13812345678" becomes "138 1234 5678". The
		// length is read again after each space, and i stays below it, so no space is added in front.
		StringBuilder builder = new StringBuilder(phone);
		builder.reverse();
		// A number of four digits or fewer gets no space, because the loop body never runs.
		for (int i = 4; i < builder.length(); i += 5) {
			builder.insert(i, ' ');
		}
		builder.reverse();
		
		return builder.toString();
	} 
}
