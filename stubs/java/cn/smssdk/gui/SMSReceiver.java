// Stand-in for the SMS verification SDK: reads a 4-digit verification code out of an incoming SMS.
package cn.smssdk.gui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.smssdk.SMSSDK;

public class SMSReceiver extends BroadcastReceiver {

	private static final Pattern CODE = Pattern.compile("\\b\\d{4}\\b");

	private final SMSSDK.VerifyCodeReadListener listener;

	public SMSReceiver(SMSSDK.VerifyCodeReadListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Object[] pdus = (Object[]) intent.getSerializableExtra("pdus");
		if (pdus == null) {
			return;
		}
		for (Object pdu : pdus) {
			String body = SmsMessage.createFromPdu((byte[]) pdu).getMessageBody();
			Matcher m = CODE.matcher(body == null ? "" : body);
			if (m.find()) {
				listener.onReadVerifyCode(m.group());
				return;
			}
		}
	}
}
