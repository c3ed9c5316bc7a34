/*
 * Wraps Apache HttpClient calls for the DAO subclasses. The four public doPost/doGet overloads all
 * lead into doRequest, which builds the request through getHttpPost or getHttpGet, runs it on a
 * fresh client and packs the outcome into a RequestResult. The result holds the HTTP status as a
 * string and the trimmed UTF-8 body, or code "-1" with an error text when the URL is empty, the
 * body is empty or the call throws. The requestType field is not read here; subclasses check it to
 * choose between doPost and doGet.
 */
package air.com.bobi.kidstar.controller.dao;

import air.com.bobi.kidstar.controller.utils.StringUtil;
import air.com.bobi.kidstar.model.RequestResult;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Description: dao基类
 */
public class BaseDao {

	/** 请求类型：0 使用POST，其他使用GET */
	protected int requestType = 0;

	/**
	 * Description:post请求
	 * 
	 * @param _url
	 * @return
	 */
	public RequestResult doPost(String _url) {
		return doPost(_url, null);
	}

	/**
	 * Description:post请求
	 * 
	 * @param _url
	 * @param _params
	 * @return
	 */
	public RequestResult doPost(String _url, Map<String, String> _params) {
		return doRequest(_url, _params, true);
	}

	/**
	 * Description:get请求
	 * 
	 * @param _url
	 * @return
	 */
	public RequestResult doGet(String _url) {
		return doGet(_url, null);
	}

	/**
	 * Description:get请求
	 * 
	 * @param _url
	 * @param _params
	 * @return
	 */
	public RequestResult doGet(String _url, Map<String, String> _params) {
		return doRequest(_url, _params, false);
	}

	/**
	 * Description:请求
	 * 
	 * @param _url
	 * @param _params
	 * @param _isPost
	 *            true 使用POST，false 使用GET
	 * @return
	 */
	private RequestResult doRequest(String _url, Map<String, String> _params, boolean _isPost) {
		// Starts as code "-1", and every failure path keeps or resets that code, so callers can
		// test for success by comparing with a status such as "200".
		RequestResult requestResult = new RequestResult("-1", "未知错误");

		// With an empty URL no request is made; the thrown exception is caught at once only to
		// print a stack trace, and the caller gets code "-1" with the message as data.
		if (StringUtil.isEmpty(_url)) {
			try {
				String errorMsg = "HttpUtil requestUrl 请求地址不能为空!";
				requestResult.setData(errorMsg);
				throw new Exception(errorMsg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// A new client is made for each call and shut down in the finally block, so requests
			// share no connection state.
			HttpClient httpClient = new DefaultHttpClient();
			try {
				HttpResponse httpResponse;
				if (_isPost) {
					HttpPost httpPost = getHttpPost(_url, _params);
					httpResponse = httpClient.execute(httpPost);
				} else {
					HttpGet httpGet = getHttpGet(_url, _params);
					httpResponse = httpClient.execute(httpGet);
				}
				int statusCode = httpResponse.getStatusLine().getStatusCode();
				// This is the raw HTTP status, so 404 becomes "404"; a status outside 2xx is not
				// treated as an error here.
				requestResult.setCode(String.valueOf(statusCode));

				HttpEntity entity = httpResponse.getEntity();

				String data = "";
				if (null == entity) {
					data = "";
				} else {
					data = EntityUtils.toString(entity, "UTF-8").trim();
				}
				requestResult.setData(data);
				// An empty or whitespace-only body overrides the status, so a 200 with no content
				// still returns "-1".
				if (data.length() < 1) {
                    requestResult.setCode("-1");
                    requestResult.setData("服务器返回空值");
                }

			} catch (Exception e) {
				// Network, protocol and decoding failures all end here; data holds the exception's
				// message, which may be null.
				requestResult.setCode("-1");
				requestResult.setData(e.getLocalizedMessage());
				e.printStackTrace();
			} finally {
				/** 关闭连接 */
				httpClient.getConnectionManager().shutdown();
			}
			Log.e(getClass().getSimpleName(), "result code===>>" + requestResult.getCode());
			Log.e(getClass().getSimpleName(), "result data===>>" + requestResult.getData());

		}

		return requestResult;
	}

	/**
	 * Description:get 请求
	 * 
	 * @param _url
	 * @param _params
	 * @return
	 */
	private HttpGet getHttpGet(String _url, Map<String, String> _params) throws UnsupportedEncodingException {
		String requestUrl = _url;
		HttpGet httpGet;
		// Example: URL "host/api" with {"id":"a b"} gives "host/api?&id=a+b". Each pair gets a
		// leading "&", values are URL-encoded as UTF-8, keys are appended as they are, and a null
		// value becomes the text "null".
		if (_params != null && _params.size() > 0) {
			if (!_url.contains("?")) {
				requestUrl += "?";
			}

			Log.e(getClass().getSimpleName(), "=============HttpUtil params===================");
			for (String key : _params.keySet()) {
				requestUrl += "&";
				requestUrl += key + "=" + URLEncoder.encode(String.valueOf(_params.get(key)), "UTF-8");
				// 参数值可能含密码，日志只记录参数名
				Log.e(getClass().getSimpleName(), "====>> " + key);
			}
			Log.e(getClass().getSimpleName(), "==========================end=========================");
			httpGet = new HttpGet(requestUrl);
		} else {
			httpGet = new HttpGet(requestUrl);
		}
		// Logs the URL that was passed in, without the appended query.
		Log.e(getClass().getSimpleName(), "==>>requestUrl:" + _url);
		return httpGet;
	}

	/**
	 * Description:post请求
	 * 
	 * @param _url
	 * @param _params
	 * @return
	 */
	private HttpPost getHttpPost(String _url, Map<String, String> _params) {
		Log.e(getClass().getSimpleName(), "==>>requestUrl:" + _url);
		HttpPost httpPost = new HttpPost(_url);

		// Without parameters the POST is sent with no body.
		if (_params != null && _params.size() > 0) {

			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			Log.e(getClass().getSimpleName(), "=============HttpUtil params===================");
			for (String key : _params.keySet()) {
				nvps.add(new BasicNameValuePair(key, _params.get(key)));
				// 参数值可能含密码，日志只记录参数名
				Log.e(getClass().getSimpleName(), "====>> " + key);
			}
			Log.e(getClass().getSimpleName(), "==========================end=========================");

			try {
				// Sends the pairs as an application/x-www-form-urlencoded body in UTF-8; if the
				// encoding were rejected, the request would go out with no body.
				httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return httpPost;
	}
}
