package air.com.bobi.kidstar.controller.utils;

import air.com.bobi.kidstar.MyAppliction;

import com.bobi.kidstar.R;

/**
 * 字符串工具
 */
public class StringUtil {
	/** 2 to 20 characters: Chinese, letters, digits or '_' */
	private static final String NICKNAME_PATTERN = "[\\u4e00-\\u9fa5A-Za-z0-9_]{2,20}";

	/** true for null or "" (the text "null" is not empty) */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * Checks a nickname against the community's rule; when it fails the reason is shown as a toast,
	 * so call it on the main thread.
	 */
	public static boolean checkNickNameOfUmeng(String name) {
		if (!isEmpty(name) && name.matches(NICKNAME_PATTERN)) {
			return true;
		}
		ToastUtil.showMsg(MyAppliction.getMyApplictionContext().getString(R.string.stringutil_nickname_illegal));
		return false;
	}
}
