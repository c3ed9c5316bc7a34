/*
 * Static helpers used across the app. They format epoch-millisecond times as Chinese-locale
 * strings, shift a date by whole days, and map month numbers to Chinese numerals. They also build
 * a JSON device identifier, and map a cup name plus a display state to a drawable resource id. The
 * methods do not call each other or share data, so they can be used in any order. Each formatter
 * builds its own SimpleDateFormat per call, so no formatter instance is shared between calls.
 */
package air.com.bobi.kidstar.tools;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.bobi.kidstar.R;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 公用的工具
 */
public class Tools {
	static String TAG = "Tools";
	/**
	 * Display states for a cup icon; getCupIcon maps Big, small, none and share to the drawables
	 * whose names end in 1, 2, 3 and 4 respectively.
	 */
	public enum CupIcon{
		Big,
		small,
		none,
		share
	}
	/**
	 * 获取当前时间的格式化，格式为yyyy年MM月
	 * */	
	public  static String getMonth(long currentTimeMillis) {
		// DateFormat.format takes the boxed long as epoch milliseconds, so the result is a
		// four-digit year, 年, a zero-padded two-digit month and 月, in the device's default time
		// zone.
		SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月",Locale.CHINA);// 设置日期格式
		return df.format(currentTimeMillis);
	}
	/**
	 * Formats epoch milliseconds as year-month-day with zero-padded month and day, in the default
	 * time zone.
	 */
	public  static String getDate(long currentTimeMillis) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd",Locale.CHINA);// 设置日期格式
		return df.format(currentTimeMillis);
	}
	/**
	 * 获取星期
	 * */
	public  static String getWeek(long currentTimeMillis) {
		SimpleDateFormat df = new SimpleDateFormat("EEEE",Locale.CHINA);// 设置日期格式			
		// With Locale.CHINA the full weekday name is 星期 followed by a numeral, so replacing 星期
		// gives the shorter form, e.g. 星期三 becomes 周三.
		return df.format(currentTimeMillis).replace("星期", "周");
		
	}
	/***
	 * 获取日
	 * */
	public  static String getDay(long currentTimeMillis) {
		// Only the zero-padded day of month is returned, so the 5th gives 05.
		SimpleDateFormat df = new SimpleDateFormat("dd",Locale.CHINA);// 设置日期格式
		return df.format(currentTimeMillis);
	}

	/***
	 * 按天数前后推算日期，day_count为正数往后推，为负数往前推
	 * */
	public  static long getCalculateDate(Date date, int day_count) {
		// Calendar.add carries into the month and year, so adding 1 to the last day of a month
		// lands on the 1st of the next month, and a negative count steps back across those bounds;
		// the time of day is kept.
		Calendar now = Calendar.getInstance();
		now.setTime(date);
		now.add(Calendar.DAY_OF_MONTH, day_count);
		return now.getTimeInMillis();
	}
	
	/**
	 * 获取日期的月份的中文,单位：月，一-十二
	 * */
	public  static String getMonth_a(int	 month){
		// Expects a 1-based month, so a raw Calendar.MONTH value needs 1 added first; any value
		// outside 1 to 12, including 0, leaves this null and null is returned.
		String monthChinese=null;
		switch (month) {
		case 1:
			monthChinese="一";
			break;
		case 2:
			monthChinese="二";
			break;
		case 3:
			monthChinese="三";
			break;
		case 4:
			monthChinese="四";
			break;
		case 5:
			monthChinese="五";
			break;
		case 6:
			monthChinese="六";
			break;
		case 7:
			monthChinese="七";
			break;
		case 8:
			monthChinese="八";
			break;
		case 9:
			monthChinese="九";
			break;
		case 10:
			monthChinese="十";
			break;
		case 11:
			monthChinese="十一";
			break;
		case 12:
			monthChinese="十二";
			break;
		default:
			break;
		}
		return monthChinese;
		
	}

	/**
	 * 获取当前时间的格式化，格式为yyyy-MM-dd HH:mm:ss
	 * */
	public static String timestamptostr() {
		// No locale is passed here, unlike the other formatters, so the default locale and time
		// zone apply; the Timestamp is formatted like a Date, so fractional seconds are dropped.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
		Timestamp now = new Timestamp(System.currentTimeMillis());
		String nowstr = df.format(now);
		return nowstr;
	}

	/**
	 * 获取设备信息
	 * 
	 * @param context
	 *            上下文
	 */
	public static String getDeviceInfo(Context context) {
		// Any exception while reading the system services or building the JSON is printed, and the
		// method then returns null.
		try {
			JSONObject json = new JSONObject();
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// This id is tried first; when it is null or empty the code falls back to the Wi-Fi
			// MAC and then to ANDROID_ID.
			String device_id = tm.getDeviceId();
			WifiManager wifi = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);

			String mac = wifi.getConnectionInfo().getMacAddress();
			// The MAC is stored under its own key whatever device_id ends up being; a null MAC
			// leaves the key out, since JSONObject.put with a null value removes the name.
			json.put("mac", mac);

			if (TextUtils.isEmpty(device_id)) {
				device_id = mac;
			}

			if (TextUtils.isEmpty(device_id)) {
				device_id = android.provider.Settings.Secure.getString(
						context.getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID);
			}

			// If all three sources were empty this is null and the key is left out of the JSON in
			// the same way.
			json.put("device_id", device_id);

			return json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
	/**
	 * 根据杯子的名字和杯子的亮灭状态获取对应的图标
	 * */
	public static int getCupIcon(String cupName,CupIcon cupIcon){
		// 0 is returned for any name that matches no branch; a null cupName throws
		// NullPointerException from equals.
		int icon=0;
		// Names are compared by exact equality, with no trimming. Each branch first presets its
		// state-1 drawable, and a null cupIcon throws NullPointerException when the switch runs.
		if (cupName.equals("自己吃饭")) {
			icon=R.drawable.zijichifan1;
			// Worked example: for (自己吃饭, none) this branch is taken, the switch picks case none,
			// and the method returns R.drawable.zijichifan3.
			switch (cupIcon) {
			case Big:
				icon=R.drawable.zijichifan1;
				break;
			case small:
				icon=R.drawable.zijichifan2;
				break;
			case none:
				icon=R.drawable.zijichifan3;
				break;
			case share:
				icon=R.drawable.zijichifan4;
				break;
			default:
				break;
			}
			
		}else if(cupName.equals("自己穿衣")){
			icon=R.drawable.zijichuanyi1;
			switch (cupIcon) {
			case Big:
				icon=R.drawable.zijichuanyi1;
				break;
			case small:
				icon=R.drawable.zijichuanyi2;
				break;
			case none:
				icon=R.drawable.zijichuanyi3;
				break;
			case share:
				icon=R.drawable.zijichuanyi4;
				break;
			default:
				break;
			}
		}else if(cupName.equals("勤洗手")){
			icon=R.drawable.qinxishou1;
			switch (cupIcon) {
			case Big:
				icon=R.drawable.qinxishou1;
				break;
			case small:
				icon=R.drawable.qinxishou2;
				break;
			case none:
				icon=R.drawable.qinxishou3;
				break;
			case share:
				icon=R.drawable.qinxishou4;
				break;
			default:
				break;
			}
		}else if(cupName.equals("自己洗脸")){
			icon=R.drawable.zijixilian1;
			switch (cupIcon) {
			case Big:
				icon=R.drawable.zijixilian1;
				break;
			case small:
				icon=R.drawable.zijixilian2;
				break;
			case none:
				icon=R.drawable.zijixilian3;
				break;
			case share:
				icon=R.drawable.zijixilian4;
				break;
			default:
				break;
			}
		}else if(cupName.equals("自己刷牙")){
			icon=R.drawable.zijishuaya1;
			switch (cupIcon) {
			case Big:
				icon=R.drawable.zijishuaya1;
				break;
			case small:
				icon=R.drawable.zijishuaya2;
				break;
			case none:
				icon=R.drawable.zijishuaya3;
				break;
			case share:
				icon=R.drawable.zijishuaya4;
				break;
			default:
				break;
			}
		}else if(cupName.equals("自己洗澡")){
			icon=R.drawable.zijixizao1;
			switch (cupIcon) {
			case Big:
				icon=R.drawable.zijixizao1;
				break;
			case small:
				icon=R.drawable.zijixizao2;
				break;
			case none:
				icon=R.drawable.zijixizao3;
				break;
			case share:
				icon=R.drawable.zijixizao4;
				break;
			default:
				break;
			}
		}else if(cupName.equals("自己洗头")){
			icon=R.drawable.zijixitou1;
			switch (cupIcon) {
			case Big:
				icon=R.drawable.zijixitou1;
				break;
			case small:
				icon=R.drawable.zijixitou2;
				break;
			case none:
				icon=R.drawable.zijixitou3;
				break;
			case share:
				icon=R.drawable.zijixitou4;
				break;
			default:
				break;
			}
		}else if(cupName.equals("自己拉粑粑")){
			icon=R.drawable.zijilababa1;
			switch (cupIcon) {
			case Big:
				icon=R.drawable.zijilababa1;
				break;
			case small:
				icon=R.drawable.zijilababa2;
				break;
			case none:
				icon=R.drawable.zijilababa3;
				break;
			case share:
				icon=R.drawable.zijilababa4;
				break;
			default:
				break;
			}
		}else if(cupName.equals("自己做作业")){
			icon=R.drawable.zijizuozuoye1;
			switch (cupIcon) {
			case Big:
				icon=R.drawable.zijizuozuoye1;
				break;
			case small:
				icon=R.drawable.zijizuozuoye2;
				break;
			case none:
				icon=R.drawable.zijizuozuoye3;
				break;
			case share:
				icon=R.drawable.zijizuozuoye4;
				break;
			default:
				break;
			}
		}else if(cupName.equals("自己吃饭")){
			icon=R.drawable.zijichifan1;
			switch (cupIcon) {
			case Big:
				icon=R.drawable.zijichifan1;
				break;
			case small:
				icon=R.drawable.zijichifan2;
				break;
			case none:
				icon=R.drawable.zijichifan3;
				break;
			case share:
				icon=R.drawable.zijichifan4;
				break;
			default:
				break;
			}
		}else if(cupName.equals("你真棒")){
			icon=R.drawable.nizhenbang1;
			switch (cupIcon) {
			case Big:
				icon=R.drawable.nizhenbang1;
				break;
			case small:
				icon=R.drawable.nizhenbang2;
				break;
			case none:
				icon=R.drawable.nizhenbang3;
				break;
			case share:
				icon=R.drawable.nizhenbang4;
				break;
			default:
				break;
			}
		}else if(cupName.equals("好脾气")){
			icon=R.drawable.haopiqi1;
			switch (cupIcon) {
			case Big:
				icon=R.drawable.haopiqi1;
				break;
			case small:
				icon=R.drawable.haopiqi2;
				break;
			case none:
				icon=R.drawable.haopiqi3;
				break;
			case share:
				icon=R.drawable.haopiqi4;
				break;
			default:
				break;
			}
		}else if(cupName.equals("不挑食")){
			icon=R.drawable.butiaoshi1;
			switch (cupIcon) {
			case Big:
				icon=R.drawable.butiaoshi1;
				break;
			case small:
				icon=R.drawable.butiaoshi2;
				break;
			case none:
				icon=R.drawable.butiaoshi3;
				break;
			case share:
				icon=R.drawable.butiaoshi4;
				break;
			default:
				break;
			}
		}else if(cupName.equals("珍惜粮食")){
			icon=R.drawable.zhenxiliangshi1;
			switch (cupIcon) {
			case Big:
				icon=R.drawable.zhenxiliangshi1;
				break;
			case small:
				icon=R.drawable.zhenxiliangshi2;
				break;
			case none:
				icon=R.drawable.zhenxiliangshi3;
				break;
			case share:
				icon=R.drawable.zhenxiliangshi4;
				break;
			default:
				break;
			}
		}else if(cupName.equals("热爱运动")){
			icon=R.drawable.reaiyundong1;
			switch (cupIcon) {
			case Big:
				icon=R.drawable.reaiyundong1;
				break;
			case small:
				icon=R.drawable.reaiyundong2;
				break;
			case none:
				icon=R.drawable.reaiyundong3;
				break;
			case share:
				icon=R.drawable.reaiyundong4;
				break;
			default:
				break;
			}
		}else if(cupName.equals("有礼貌")){
			icon=R.drawable.youlimao1;
			switch (cupIcon) {
			case Big:
				icon=R.drawable.youlimao1;
				break;
			case small:
				icon=R.drawable.youlimao2;
				break;
			case none:
				icon=R.drawable.youlimao3;
				break;
			case share:
				icon=R.drawable.youlimao4;
				break;
			default:
				break;
			}
		}else if(cupName.equals("爱做家务")){
			icon=R.drawable.aizuojiawu1;
			switch (cupIcon) {
			case Big:
				icon=R.drawable.aizuojiawu1;
				break;
			case small:
				icon=R.drawable.aizuojiawu2;
				break;
			case none:
				icon=R.drawable.aizuojiawu3;
				break;
			case share:
				icon=R.drawable.aizuojiawu4;
				break;
			default:
				break;
			}
		}else if(cupName.equals("喜欢阅读")){
			icon=R.drawable.xihuanyuedu1;
			switch (cupIcon) {
			case Big:
				icon=R.drawable.xihuanyuedu1;
				break;
			case small:
				icon=R.drawable.xihuanyuedu2;
				break;
			case none:
				icon=R.drawable.xihuanyuedu3;
				break;
			case share:
				icon=R.drawable.xihuanyuedu4;
				break;
			default:
				break;
			}
		}else if(cupName.equals("我也会洗")){
			icon=R.drawable.woyehuixi1;
			switch (cupIcon) {
			case Big:
				icon=R.drawable.woyehuixi1;
				break;
			case small:
				icon=R.drawable.woyehuixi2;
				break;
			case none:
				icon=R.drawable.woyehuixi3;
				break;
			case share:
				icon=R.drawable.woyehuixi4;
				break;
			default:
				break;
			}
		}else if(cupName.equals("准时起床")){
			icon=R.drawable.zhunshiqichuang1;
			switch (cupIcon) {
			case Big:
				icon=R.drawable.zhunshiqichuang1;
				break;
			case small:
				icon=R.drawable.zhunshiqichuang2;
				break;
			case none:
				icon=R.drawable.zhunshiqichuang3;
				break;
			case share:
				icon=R.drawable.zhunshiqichuang4;
				break;
			default:
				break;
			}
		}else if(cupName.equals("准时上学")){
			icon=R.drawable.zhunshishangxue1;
			switch (cupIcon) {
			case Big:
				icon=R.drawable.zhunshishangxue1;
				break;
			case small:
				icon=R.drawable.zhunshishangxue2;
				break;
			case none:
				icon=R.drawable.zhunshishangxue3;
				break;
			case share:
				icon=R.drawable.zhunshishangxue4;
				break;
			default:
				break;
			}
		}
		// The result is an R.drawable resource id, or 0 when the name was not recognised.
		return icon;
	
	}

}
