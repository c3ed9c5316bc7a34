// Stand-in for the SMS verification SDK: a small working replacement that sends no SMS. It makes a
// code for a phone number, keeps it, and checks the code submitted for that number; the code is
// logged and can be read with getSentCode. Answers go to the registered EventHandlers later, on the
// main thread.
package cn.smssdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class SMSSDK {

	public static final int RESULT_COMPLETE = -1;
	private static final int RESULT_ERROR = 0;

	public static final int EVENT_GET_SUPPORTED_COUNTRIES = 1;
	public static final int EVENT_GET_VERIFICATION_CODE = 2;
	public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

	/** The one supported country, mainland China, and its mobile number rule. */
	private static final String ZONE = "86";
	private static final String RULE = "^1[3-9]\\d{9}$";

	private static final List<EventHandler> handlers = new ArrayList<EventHandler>();
	/** zone + " " + phone -> the last code made for it. */
	private static final HashMap<String, String> codes = new HashMap<String, String>();
	private static final Random random = new Random();

	public interface VerifyCodeReadListener {
		void onReadVerifyCode(String verifyCode);
	}

	public static void initSDK(Context context, String appKey, String appSecret) {
	}

	public static void registerEventHandler(EventHandler handler) {
		synchronized (handlers) {
			if (!handlers.contains(handler)) {
				handlers.add(handler);
			}
		}
	}

	public static void unregisterEventHandler(EventHandler handler) {
		synchronized (handlers) {
			handlers.remove(handler);
		}
	}

	public static void getSupportedCountries() {
		HashMap<String, Object> country = new HashMap<String, Object>();
		country.put("zone", ZONE);
		country.put("rule", RULE);
		ArrayList<HashMap<String, Object>> countries = new ArrayList<HashMap<String, Object>>();
		countries.add(country);
		answer(EVENT_GET_SUPPORTED_COUNTRIES, RESULT_COMPLETE, countries);
	}

	public static void getVerificationCode(String zone, String phone) {
		if (!ZONE.equals(zone(zone)) || phone == null || !phone.matches(RULE)) {
			answer(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR, error("手机号码格式不正确"));
			return;
		}
		String code = String.format(Locale.US, "%04d", random.nextInt(10000));
		synchronized (codes) {
			codes.put(zone(zone) + " " + phone, code);
		}
		Log.i("SMSSDK", "verification code for +" + zone(zone) + " " + phone + ": " + code);
		answer(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, null);
	}

	public static void submitVerificationCode(String zone, String phone, String code) {
		if (code != null && code.equals(getSentCode(zone, phone))) {
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("country", zone(zone));
			data.put("phone", phone);
			answer(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, data);
		} else {
			answer(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, error("验证码错误"));
		}
	}

	/** The code last made for this number, or null. With no SMS this is how the code is learnt. */
	public static String getSentCode(String zone, String phone) {
		synchronized (codes) {
			return codes.get(zone(zone) + " " + phone);
		}
	}

	/** Zones may come with a leading "+". */
	private static String zone(String zone) {
		return zone != null && zone.startsWith("+") ? zone.substring(1) : zone;
	}

	private static Throwable error(String detail) {
		return new Throwable("{\"detail\":\"" + detail + "\"}");
	}

	/** Delivered to the handlers registered when the answer arrives. */
	private static void answer(final int event, final int result, final Object data) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				List<EventHandler> now;
				synchronized (handlers) {
					now = new ArrayList<EventHandler>(handlers);
				}
				for (EventHandler handler : now) {
					handler.afterEvent(event, result, data);
				}
			}
		});
	}
}
