/*
 * Static reads and writes on one private preferences file, fetched through the application context
 * on each call. Getters called without a default fall back to false, 0 or "". Every write commits
 * synchronously, and only putString reports whether the write succeeded. isLogin reads the
 * "isLogin" flag.
 */
package air.com.bobi.kidstar.controller.utils;

import air.com.bobi.kidstar.MyAppliction;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用的设置（文件 addStars），用应用的 Context，所以 MyAppliction.onCreate 之后才能用。
 */
public class SharedPreferencesUtil {
	private static final String FILE_NAME = "addStars";

	public static SharedPreferences getSharedPreferences() {
		// Fetched on each call; Android caches the instance per file name within the process, so
		// this is cheap.
		return MyAppliction.getMyApplictionContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public static boolean getBoolean(String key) {
		return getBoolean(key, false);
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return getSharedPreferences().getBoolean(key, defValue);
	}

	public static int getInt(String key) {
		return getInt(key, 0);
	}

	public static int getInt(String key, int defValue) {
		return getSharedPreferences().getInt(key, defValue);
	}

	public static String getString(String key) {
		// With "" as the default, a missing key and a stored empty string look the same;
		// isContains tells them apart.
		return getString(key, "");
	}

	public static String getString(String key, String defValue) {
		return getSharedPreferences().getString(key, defValue);
	}

	/** @return true when written */
	public static boolean putString(String key, String value) {
		// commit blocks until the value is written and returns whether it worked; the other
		// putters drop that result.
		return getSharedPreferences().edit().putString(key, value).commit();
	}

	public static void putBoolean(String key, boolean value) {
		getSharedPreferences().edit().putBoolean(key, value).commit();
	}

	public static void putInt(String key, int value) {
		getSharedPreferences().edit().putInt(key, value).commit();
	}

	public static void putLong(String key, long value) {
		getSharedPreferences().edit().putLong(key, value).commit();
	}

	public static void remove(String key) {
		getSharedPreferences().edit().remove(key).commit();
	}

	public static boolean isContains(String key) {
		return getSharedPreferences().contains(key);
	}

	/** 是否已登录（"isLogin"，登录时写入，退出时清掉） */
	public static boolean isLogin() {
		return getBoolean("isLogin", false);
	}
}
