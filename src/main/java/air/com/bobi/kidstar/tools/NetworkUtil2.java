/*
 * Checks whether the device has a connected network and whether a community API response should be
 * treated as unusable, returning true for network errors, error codes, and missing or empty
 * results.
 */
package air.com.bobi.kidstar.tools;

import air.com.bobi.kidstar.MyAppliction;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.umeng.comm.core.nets.responses.AbsResponse;
import com.umeng.comm.core.utils.CommonUtils;

import java.util.List;

/**
 * 网络检查工具类
 */
public class NetworkUtil2 {

	/**
	 * @Title: isAvailableOfNetwork
	 * @Description: 检查网络是否可用
	 */
	public static final boolean isAvailableOfNetwork() {
		boolean result = false;
		// The result is true only when a ConnectivityManager exists and the active network is both
		// available and connected; no active network gives false.
		ConnectivityManager connectivity = (ConnectivityManager) MyAppliction.getMyApplictionContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isAvailable()) {
				result = networkInfo.isConnected();
			}
		}
		return result;
	}

	/**
	 * 调用数据接口函数后，对返回的结果进行判断
	 * 
	 * @return 结果是否无效（出错或为空）
	 */
	public static boolean handlerResponse(AbsResponse<?> response) {
		boolean stop = false;
		// response must not be null.
		int errorCode = response.errCode;

		if (CommonUtils.isNetworkErr(errorCode)) {
			stop = true;
			return stop;
		}

		if (errorCode == 20005
				|| errorCode == 10011
				|| errorCode == 50003
				|| errorCode == 30001
				|| errorCode == 30005
				|| errorCode == 10007
				|| errorCode == 110000
				|| errorCode == 10002) {
			stop = true;
		} else if (errorCode == 0) {
			if (response.result == null) {
				stop = true;
			} else if (response.result instanceof List) {
				List<Object> result = (List<Object>) response.result;
				if (result.size() == 0) {
					stop = true;
				}
			}
		} else {
			// 其他错误码同样视为无效结果
			stop = true;
		}

		return stop;
	}
}
