/*
 * Static helpers for hiding the keyboard on an outside touch, checking a phone number against a
 * country rule, and reading the app version through the application context.
 */
package air.com.bobi.kidstar.controller.utils;

import air.com.bobi.kidstar.MyAppliction;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * 输入框、手机号和应用版本的小工具
 */
public class PhoneUtil {

	/**
	 * 触摸点落在当前获得焦点的输入框之外时返回 true（此时应收起键盘）；v 为 null 或不是输入框时返回 false
	 */
	public static boolean isShouldHideInput(View v, MotionEvent event) {
		// The test is strict, so a touch exactly on the edge counts as outside: with left 10 and
		// width 100, x 50 gives false and x 110 gives true.
		if (v != null && (v instanceof EditText)) {
			int[] location = { 0, 0 };
			v.getLocationInWindow(location);
			int left = location[0];
			int top = location[1];
			int right = left + v.getWidth();
			int bottom = top + v.getHeight();
			return !(event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom);
		}
		return false;
	}

	/**
	 * 手机号是否符合该国家/地区的号码规则（正则）；没有规则时无法确认，返回 false
	 */
	public static boolean checkPhone(String phone, String rule) {
		if (StringUtil.isEmpty(phone) || StringUtil.isEmpty(rule)) {
			return false;
		}
		// String.matches tests the whole number against the rule, not a part of it.
		return phone.matches(rule);
	}

	/**
	 * 按短信验证的国家编号取 {国家名, 区号}；未知的编号返回 null
	 */
	public static String[] getCurrentCountry(String countryId) {
		// 应用只用默认的中国（编号 42）
		if ("42".equals(countryId)) {
			return new String[] { "中国", "86" };
		}
		return null;
	}

	/**
	 * 关于页显示的版本，如 "V1.0"
	 */
	public static String getVersion() {
		return "V" + getVersionName();
	}

	/**
	 * 应用的 versionName，如 "1.0"
	 */
	public static String getVersionName() {
		// Uses the application context, so this works only once the application has been created.
		Context context = MyAppliction.getMyApplictionContext();
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// "" here makes getVersion return just "V".
			return "";
		}
	}
}
