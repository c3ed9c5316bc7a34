/*
 * Builds a community user from login data, and syncs each child's records between the local
 * database and a remote HTTP interface. uploadAndDownloadData picks one of three login cases and
 * then either uploads the local children through uploadChildDatas or reloads everything through
 * downloadChildData. Uploads send each child's exported CSV files as multipart parts through
 * uploadChildData. If the server rejects a child's version, that child is downloaded again
 * instead. Downloads fetch CSV files listed by the server and parse them with the analysis methods
 * into beans. Those beans are then written through DbManager.
 */
package air.com.bobi.kidstar.tools;

import air.com.bobi.kidstar.MyAppliction;
import air.com.bobi.kidstar.bean.AddStarBean;
import air.com.bobi.kidstar.bean.BehaviorBean;
import air.com.bobi.kidstar.bean.ChildBean;
import air.com.bobi.kidstar.bean.RewardBean;
import air.com.bobi.kidstar.bean.UserBean;
import air.com.bobi.kidstar.controller.dao.RelationDao;
import air.com.bobi.kidstar.controller.dao.UserDao;
import air.com.bobi.kidstar.controller.utils.FileUtil;
import air.com.bobi.kidstar.controller.utils.SharedPreferencesUtil;
import air.com.bobi.kidstar.controller.utils.StringUtil;
import air.com.bobi.kidstar.db.DbManager;
import air.com.bobi.kidstar.model.RequestResult;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.beans.Source;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据处理工具类
 */
public class DataUtil {
	private static final String TAG = DataUtil.class.getSimpleName();

	/**
	 * 下载或上传的操作
	 */
	public static enum DownloadAction {
		/**
		 * DOWNLOAD posts the parent id with act "download" and reloads every table;
		 * DOWNLOAD_CHILDID posts one child id with act "download_childId" and replaces only that
		 * child's rows.
		 */
		DOWNLOAD, DOWNLOAD_CHILDID
	}

	/**
	 * 根据登录信息生成社区用户
	 * 
	 * @param type
	 *            登录方式：1 微信，2 新浪，3 QQ，其他为自有账号
	 * @param nickName
	 *            昵称，为空时使用默认昵称
	 * @param sex
	 *            0 为男性，其他为女性
	 */
	public static CommUser getUser(Context context, String id, int type, String nickName, String iconUrl, int sex) {
		CommUser user = new CommUser();
		user.id = id;
		user.source = Source.SELF_ACCOUNT;
		// Source starts as SELF_ACCOUNT, so any type other than 1, 2 or 3 (for example 0 or 4)
		// keeps it.
		if (type == 1) {
			user.source = Source.WEIXIN;
		} else if (type == 2) {
			user.source = Source.SINA;
		} else if (type == 3) {
			user.source = Source.QQ;
		}
		user.name = StringUtil.isEmpty(nickName) ? "昵称" : nickName;
		user.iconUrl = iconUrl;
		user.gender = sex == 0 ? CommUser.Gender.MALE : CommUser.Gender.FEMALE;
		return user;
	}

	/**
	 * 数据同步
	 */
	public static void dataSync(Activity activity) {
		String userid = MyAppliction.getInstance().getUserBean().userid;
		Log.e(TAG, "================>>数据同步");
		// The checks run in order and a failed check only logs, so nothing is uploaded unless the
		// user is logged in, has a non-empty id and the network is connected.
		if (!SharedPreferencesUtil.isLogin()) {
			Log.e(TAG, "================>>isLogin false");
		} else if (StringUtil.isEmpty(userid)) {
			Log.e(TAG, "================>>同步数据 userid is null");
		} else if (!NetworkUtil2.isAvailableOfNetwork()) {
			Log.e(TAG, "================>>network is not available");
		} else {
			// Only children related to the current user are uploaded; a null or empty list makes
			// the call do nothing.
			List<ChildBean> list_child = DbManager.getInstance().queryRelationchild(userid);
			if (list_child != null && list_child.size() > 0) {
				uploadChildDatas(activity, list_child);
			}
		}
	}

	/**
	 * 设置用户信息,包括设置登录后的儿童上传与下载数据
	 * 
	 * @param user
	 *            用户信息
	 * @param headIconUrl
	 *            头像下载链接
	 * @param hasUser
	 *            用户信息是否已经存在
	 */
	public static void uploadAndDownloadData(final Activity activity, final UserBean user, String headIconUrl, boolean hasUser) {
		// The case is chosen by the in-memory user id: the same account, an in-memory id of
		// "000000", or any other account. user.userid must not be null.
		if (user.userid.equals(MyAppliction.getInstance().getUserBean().userid)) {
			Log.e(TAG, "====>>第一种:还是当前账号登录 ");
			// The head image is fetched on a background thread only when no file exists at
			// user.head and the URL is non-empty (headIconUrl must not be null); the broadcast
			// follows the save so listeners can show the new file.
			if (!new File(user.head).exists() && headIconUrl.length() > 0) {
				new Thread() {
					public void run() {
						FileUtil.saveNetWorkImage(headIconUrl, user.head);
						activity.sendBroadcast(new Intent("action_update_parents_headimage").putExtra("headimagepath", user.head));
					}

				}.start();
			}

			// An account not known beforehand is first passed to UserDao before the local user
			// table is rewritten.
			if (!hasUser) {
				new UserDao().AddAndUpdateUser(user);
			}
			// dltUser runs before insertAppuser2 so the local user table is rewritten for this
			// account; relations are reset and the full download runs only if the insert reports
			// success.
			DbManager.getInstance().dltUser();
			if (DbManager.getInstance().insertAppuser2(user)) {
				new RelationDao().resetLocalRelations(user.userid);
				downloadChildData(activity, DownloadAction.DOWNLOAD, user.userid);
			}
			// The refresh broadcast is sent whether or not the insert succeeded.
			activity.sendBroadcast(new Intent("action_update_mainactivity_data"));
		} else if ("000000".equals(MyAppliction.getInstance().getUserBean().userid)) {
			Log.e(TAG, "====>>第二种:软件安装第一次后登陆服务器");
			if (!new File(user.head).exists() && headIconUrl.length() > 0) {
				new Thread() {
					public void run() {
						Log.e(TAG, "====>>下载头像文件");
						FileUtil.saveNetWorkImage(headIconUrl, user.head);
						activity.sendBroadcast(new Intent("action_update_parents_headimage").putExtra("headimagepath", user.head));
					}

				}.start();
			}

			if (!hasUser) {
				new UserDao().AddAndUpdateUser(user);
			}

			MyAppliction.getInstance().setUserBean(null);
			MyAppliction.getInstance().setChildBean(null);

			// For an existing account the server copy wins and local rows are replaced by a
			// download; otherwise the children already stored locally are related to the new
			// account and uploaded.
			if (hasUser) {
				DbManager.getInstance().dltUser();
				if (DbManager.getInstance().insertAppuser2(user)) {
					new RelationDao().resetLocalRelations(user.userid);
					downloadChildData(activity, DownloadAction.DOWNLOAD, user.userid);
				}
			} else {
				if (DbManager.getInstance().insertAppuser(user)) {
					uploadChildDatas(activity, DbManager.getInstance().queryRelationchild(user.userid));
				}
			}
			activity.sendBroadcast(new Intent("action_update_mainactivity_data"));
		} else {
			Log.e(TAG, "====>>第三种:不同账号之间的切换");
			if (!hasUser) {
				new UserDao().AddAndUpdateUser(user);
			}
			// Switching accounts drops the stored selected child id; this branch does not fetch
			// the head image.
			SharedPreferencesUtil.remove("childId");
			DbManager.getInstance().dltUser();
			if (DbManager.getInstance().insertAppuser2(user)) {
				// The cached user and child beans are cleared only when the insert succeeded.
				MyAppliction.getInstance().setUserBean(null);
				MyAppliction.getInstance().setChildBean(null);
				new RelationDao().resetLocalRelations(user.userid);
				downloadChildData(activity, DownloadAction.DOWNLOAD, user.userid);
			}
			activity.sendBroadcast(new Intent("action_update_mainactivity_data"));
		}
	}

	/**
	 * 将所有儿童的数据上传到云端
	 */
	public static void uploadChildDatas(Context context, List<ChildBean> beans) {
		if (beans != null && beans.size() > 0) {
			// Every child is related to this one parent id, read once before the loop.
			String pId = MyAppliction.getInstance().getUserBean().userid;
			for (int i = 0; i < beans.size(); i++) {
				Log.e(DataUtil.class.getSimpleName(), "======>>正在上传第 " + (i + 1) + " 个孩子资料childId=" + beans.get(i).childId);
				// Each child has its own try, so a failure for one child (network, JSON, or a
				// syncversion that is not a number) is logged and the loop moves on.
				try {
					// The relation is registered before the upload of that child's data.
					new RelationDao().addRelation(beans.get(i).childId, pId);
					Map<String, String> textParams = new HashMap<String, String>();
					textParams.put("mod", "index");
					textParams.put("act", "upload");
					textParams.put("version", beans.get(i).syncversion);
					textParams.put("childId", beans.get(i).childId);
					RequestResult uploadResult = uploadChildData(context, textParams);
					// "200" here only means the exchange finished without an IOException; an empty
					// body then fails in the JSONObject constructor and lands in the catch below.
					if ("200".equals(uploadResult.getCode())) {
						JSONObject json = new JSONObject(uploadResult.getData());
						String status = json.getString("status");
						String desc = json.getString("desc");
						if ("1".equals(status)) {
							// On status "1" the version just sent is stored locally as an int,
							// e.g. syncversion "7" becomes 7.
							int version = Integer.parseInt(beans.get(i).syncversion);
							DbManager.getInstance().updateSyncversion(beans.get(i).childId, version);
						} else if (desc.equals("版本不正确")) {
							Log.e(DataUtil.class.getSimpleName(), "uploadChildDatas===>>" + beans.get(i).childId + " 版本不正确 " + beans.get(i).syncversion);
							downloadChildData(context, DownloadAction.DOWNLOAD_CHILDID, beans.get(i).childId);
						}
					} else {
						Log.e(DataUtil.class.getSimpleName(), "uploadChildDatas===>>" + uploadResult.getData() + "," + beans.get(i).childId + " 上传失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 上传儿童资料到云端
	 * 
	 * @param textParams
	 *            文本参数，其中 childId 指定要上传的儿童
	 */
	public static RequestResult uploadChildData(Context context, Map<String, String> textParams) {
		String childId = textParams.get("childId");
		// Default result; the success path and the IOException path both overwrite it.
		RequestResult result = new RequestResult("-1", "未知错误");
		HttpURLConnection conn = null;
		try {
			// A fresh random boundary per request keeps the separator distinct from the field and
			// file contents.
			String BOUNDARY = UUID.randomUUID().toString();// 边界标识
			// 使用POST方式向云端发送数据
			URL url = new URL("http://api.example/interface/");
			conn = (HttpURLConnection) url.openConnection();
			// Chunked streaming sends the body in 64 KB chunks without buffering it all or knowing
			// its length in advance.
			conn.setChunkedStreamingMode(64 * 1024);
			conn.setReadTimeout(5 * 1000);
			conn.setDoInput(true);// 允许输入流
			conn.setDoOutput(true);// 允许输出流
			conn.setUseCaches(false);// 不允许使用缓存
			conn.setRequestMethod("POST");// 请求方式
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type", "multipart/form-data" + ";boundary=" + BOUNDARY);
			// 组拼文本类型的参数
			StringBuilder textSb = new StringBuilder();
			// Each text field becomes one part: boundary line, three header lines, a blank line,
			// the value, then CRLF; e.g. act=upload is sent under name="act".
			if (textParams != null) {
				for (Map.Entry<String, String> entry : textParams.entrySet()) {
					textSb.append("--").append(BOUNDARY).append("\r\n");
					textSb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"").append("\r\n");
					textSb.append("Content-Type: text/plain; charset=" + "UTF-8" + "\r\n");
					textSb.append("Content-Transfer-Encoding: 8bit\r\n");
					// 参数数据
					textSb.append("\r\n");
					textSb.append(entry.getValue());
					textSb.append("\r\n");
				}
			}
			DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());
			outStream.write(textSb.toString().getBytes());
			// 数据包
			Map<String, byte[]> filesMap = DbManager.getInstance().ExportToCSV(childId);
			for (Map.Entry<String, byte[]> file : filesMap.entrySet()) {
				// 组拼文件类型的参数
				StringBuilder fileSb = new StringBuilder();
				fileSb.append("--").append(BOUNDARY).append("\r\n");
				fileSb.append("Content-Disposition: form-data; name=\"data[]\"; filename=\"" + file.getKey() + "\"").append("\r\n");
				fileSb.append("Content-Type: application/octet-stream; charset=" + "UTF-8" + "\r\n");
				fileSb.append("\r\n");
				outStream.write(fileSb.toString().getBytes());
				// 数据部分
				outStream.write(file.getValue());
				// 换行
				outStream.write("\r\n".getBytes());
			}
			// 请求结束标志
			StringBuilder endSb = new StringBuilder();
			// The closing boundary ends with "--" and must follow every text and file part.
			endSb.append("--").append(BOUNDARY).append("--").append("\r\n");
			outStream.write(endSb.toString().getBytes());
			outStream.flush();
			outStream.close();
			// 下面获取http/1.1协议后返回的状态码
			int responseCode = conn.getResponseCode();
			// For HTTP error statuses HttpURLConnection.getInputStream throws IOException, so
			// those cases end in the catch with code "-1".
			BufferedReader bf = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuilder responseSb = null;
			if (responseCode == 200) {
				String line;
				responseSb = new StringBuilder();
				while ((line = bf.readLine()) != null) {
					responseSb.append(line).append("\n");
				}
			}
			bf.close();
			// The code is set to "200" whenever reading completes; the body is kept only for HTTP
			// 200, otherwise data is "".
			result.setCode("200");
			result.setData(responseSb == null ? "" : responseSb.toString());
		} catch (IOException e) {
			result.setCode("-1");
			result.setData(e.getLocalizedMessage());
			e.printStackTrace();
		} finally {
			// disconnect runs on success and on IOException, releasing the connection.
			if (conn != null) {
				conn.disconnect();
			}
		}
		return result;
	}

	/**
	 * 从云端下载儿童资料数据
	 * 
	 * @param action
	 *            下载方式
	 * @param id
	 *            按儿童下载时为儿童 id，否则为家长 id
	 */
	public static void downloadChildData(Context context, DownloadAction action, String id) {
		try {
			URL url = new URL("http://api.example/interface/");
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(5000);
			conn.setDoOutput(true);

			// The body is form-encoded key=value pairs, e.g. DOWNLOAD with id "p1" gives
			// "mod=index&act=download&pid=p1"; id is appended as is, so it must not contain '&' or
			// '='.
			StringBuffer sbparams = new StringBuffer();
			if (action == DownloadAction.DOWNLOAD_CHILDID) {
				sbparams.append("mod").append("=").append("index").append("&").append("act").append("=").append("download_childId").append("&").append("childId").append("=")
						.append(id);
			} else if (action == DownloadAction.DOWNLOAD) {
				sbparams.append("mod").append("=").append("index").append("&").append("act").append("=").append("download").append("&").append("pid").append("=").append(id);
			}
			byte[] bytes = sbparams.toString().getBytes();

			conn.getOutputStream().write(bytes);
			conn.getOutputStream().flush();
			conn.getOutputStream().close();
			// The reply must be a JSON object with "status" and "desc"; a JSONException is logged
			// and nothing is stored.
			InputStream inStream = conn.getInputStream();
			JSONObject jsonObject = new JSONObject(inputStream2String(inStream));
			inStream.close();
			String status = jsonObject.get("status").toString();
			String desc = jsonObject.get("desc").toString();
			if (status.equals("1")) {
				Log.e("downloadChildData", "===" + jsonObject);
				// "data" lists relative paths; each is joined to the base URL and dispatched by
				// file suffix, other names are skipped. Every file is fetched and parsed before
				// any local delete, so an IOException while fetching leaves local data untouched.
				JSONArray jsonarray = jsonObject.getJSONArray("data");

				List<BehaviorBean> behaviorbeans = new ArrayList<BehaviorBean>();
				List<AddStarBean> addstarbeans = new ArrayList<AddStarBean>();
				List<RewardBean> rewardbeans = new ArrayList<RewardBean>();
				List<ChildBean> childbeans = new ArrayList<ChildBean>();
				String reqUrl = "";
				for (int i = 0; i < jsonarray.length(); i++) {
					String path = jsonarray.getString(i);
					reqUrl = "http://api.example/interface" + path;
					if (reqUrl.endsWith("behavior.csv")) {
						behaviorbeans.addAll(analysisBehavior(getInputStream(reqUrl)));
					} else if (reqUrl.endsWith("addstar.csv")) {
						addstarbeans.addAll(analysisAddstar(getInputStream(reqUrl)));
					} else if (reqUrl.endsWith("reward.csv")) {
						rewardbeans.addAll(analysisReward(getInputStream(reqUrl)));
					} else if (reqUrl.endsWith("children.csv")) {
						childbeans.addAll(analysisChild(getInputStream(reqUrl)));
					}
				}

				// DOWNLOAD calls dltTable once before inserting; DOWNLOAD_CHILDID instead deletes
				// the given child's rows in each table right before inserting that table's rows.
				if (action == DownloadAction.DOWNLOAD) {
					DbManager.getInstance().dltTable();
				}

				if (action == DownloadAction.DOWNLOAD_CHILDID) {
					DbManager.getInstance().dltBehavior(id);
				}
				for (int i = 0; i < behaviorbeans.size(); i++) {
					DbManager.getInstance().insertBehavior(behaviorbeans.get(i));
				}

				if (action == DownloadAction.DOWNLOAD_CHILDID) {
					DbManager.getInstance().dltAddstar(id);
				}
				for (AddStarBean addstarbean : addstarbeans) {
					DbManager.getInstance().insertAddStar(addstarbean);
				}

				if (action == DownloadAction.DOWNLOAD_CHILDID) {
					DbManager.getInstance().dltReward(id);
				}
				for (RewardBean rewardbean : rewardbeans) {
					DbManager.getInstance().insertReward(rewardbean);
				}

				if (action == DownloadAction.DOWNLOAD_CHILDID) {
					DbManager.getInstance().dltChildren(id);
				}
				for (ChildBean childbean : childbeans) {
					DbManager.getInstance().insertChild(childbean);
				}
			}
			else{
				// Only this exact desc triggers a default child with id parent id plus "_1" (e.g.
				// "p1" becomes "p1_1"), registered remotely and locally with a fixed nickname and
				// birthday; any other failure status stores nothing.
				if (desc.equals("该父母没有孩子资料")) {
					ChildBean bean = new ChildBean();
					bean.childId = id + "_1";
					bean.childNickname = "Baby";
					bean.birthday = "2010-5-6";
					new RelationDao().addRelation(bean.childId, id);
					DbManager.getInstance().insertRelation(bean.childId, id);
					DbManager.getInstance().insertChild(bean);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析孩子数据CSV文档
	 */
	public static List<ChildBean> analysisChild(InputStream instream) {
		// Files are decoded as GB2312 and column 0 of each line is skipped. A line needs at least
		// 13 comma-separated fields; split ignores quoting and drops trailing empty fields.
		InputStreamReader inputStreamReader = null;
		try {
			inputStreamReader = new InputStreamReader(instream, "GB2312");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		BufferedReader reader = new BufferedReader(inputStreamReader);
		String line = "";
		List<ChildBean> list = new ArrayList<ChildBean>();
		try {
			while ((line = reader.readLine()) != null) {
				String item[] = line.split(",");// CSV格式文件为逗号分隔符文件，这里根据逗号切分
				// After quotes are stripped, item[4] must be in the form Timestamp.valueOf accepts
				// (yyyy-[m]m-[d]d hh:mm:ss[.f]); it is turned into milliseconds and formatted by
				// Tools.getDate.
				Timestamp ts = Timestamp.valueOf(item[4].replace("\"", ""));
				long time = ts.getTime();
				ChildBean bean = new ChildBean(item[1], item[2], item[3], Tools.getDate(time),item[5],item[6],item[7],item[8],item[9],item[10],item[11],item[12]);
				Log.e("analysisChild","====>>"+item[1]+","+item[2]);
				list.add(bean);
			}
			// Closing the reader also closes the network stream opened by getInputStream.
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 解析增加星星数据CSV文档
	 */
	public static List<AddStarBean> analysisAddstar(InputStream instream) {
		InputStreamReader inputStreamReader = null;
		try {
			inputStreamReader = new InputStreamReader(instream, "GB2312");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		BufferedReader reader = new BufferedReader(inputStreamReader);
		String line = "";
		List<AddStarBean> list = new ArrayList<AddStarBean>();
		try {
			while ((line = reader.readLine()) != null) {
				String item[] = line.split(",");// CSV格式文件为逗号分隔符文件，这里根据逗号切分
				// Each line needs at least 8 fields; item[3] and item[4] must be integers and
				// item[5] a timestamp, as in analysisChild.
				Timestamp ts = Timestamp.valueOf(item[5].replace("\"", ""));
				long time = ts.getTime();
				AddStarBean bean = new AddStarBean(item[1], item[2], Integer.parseInt(item[3]), Integer.parseInt(item[4]), Tools.getDate(time), item[6], item[7]);
				list.add(bean);
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * 解析行为数据CSV文档
	 */
	public static List<BehaviorBean> analysisBehavior(InputStream instream) {
		InputStreamReader inputStreamReader = null;
		try {
			inputStreamReader = new InputStreamReader(instream, "GB2312");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		BufferedReader reader = new BufferedReader(inputStreamReader);
		String line = "";
		List<BehaviorBean> list = new ArrayList<BehaviorBean>();
		try {
			while ((line = reader.readLine()) != null) {
				String item[] = line.split(",");// CSV格式文件为逗号分隔符文件，这里根据逗号切分
				// Each line needs at least 14 fields, with items 3, 6, 7 and 9 parsed as integers;
				// a NumberFormatException is not caught here and reaches the caller.
				BehaviorBean bean = new BehaviorBean(item[1], item[2], Integer.parseInt(item[3]), item[4], item[5], Integer.parseInt(item[6]), Integer.parseInt(item[7]), item[8],
						Integer.parseInt(item[9]), item[10], item[11], item[12], item[13]);
				list.add(bean);
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 解析奖励数据CSV数据
	 */
	public static List<RewardBean> analysisReward(InputStream instream) {
		InputStreamReader inputStreamReader = null;
		try {
			inputStreamReader = new InputStreamReader(instream, "GB2312");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		BufferedReader reader = new BufferedReader(inputStreamReader);
		String line = "";
		List<RewardBean> list = new ArrayList<RewardBean>();
		try {
			while ((line = reader.readLine()) != null) {
				String item[] = line.split(",");// CSV格式文件为逗号分隔符文件，这里根据逗号切分
				// Each line needs at least 11 fields, all passed through as strings.
				RewardBean bean = new RewardBean(item[1], item[2], item[3], item[4], item[5], item[6], item[7], item[8], item[9], item[10]);
				list.add(bean);
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 输入流转字符
	 * 
	 * @throws IOException
	 */
	public static String inputStream2String(InputStream instream) throws IOException {
		// Reads in 4096-byte blocks until read returns -1 and decodes with the platform default
		// charset; instream is left open for the caller to close.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len = -1;
		while ((len = instream.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toString();
	}

	/**
	 * 获取网络文件的输入流，失败时抛出 IOException
	 */
	private static InputStream getInputStream(String urlpath) throws IOException {
		InputStream in = null;
		URL url = new URL(urlpath);
		// The connection is not disconnected here; the stream is returned open and the analysis
		// methods close it.
		HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
		urlConn.setDoInput(true);
		urlConn.connect();
		in = urlConn.getInputStream();
		return in;
	}

	/**
	 * 根据名称显示不同类型日志标签
	 * 
	 * @param nullflag
	 *            没有匹配的标签时是否返回空字符串
	 */
	public static String getTopicText(String behaviourName, boolean nullflag) {
		String topic = "";
		// behaviourName is searched inside each group string, so any part of a listed name matches
		// and the first group wins. "吃" gives #饮食好习惯#, "洗" first hits "洗手、拉粑粑" for #干净好习惯#, and an
		// empty name matches the first group.
		if ("爱粮食、不挑食、吃饭".contains(behaviourName)) {
			topic = "#饮食好习惯#";
		} else if ("洗手、拉粑粑".contains(behaviourName)) {
			topic = "#干净好习惯#";
		} else if ("穿衣".contains(behaviourName)) {
			topic = "#自立好习惯#";
		} else if ("洗头、洗澡、洗脸、刷牙".contains(behaviourName)) {
			topic = "#洗漱好习惯#";
		} else if ("阅读、做作业、准时上学".contains(behaviourName)) {
			topic = "#学习好习惯#";
		} else if ("做家务、洗衣".contains(behaviourName)) {
			topic = "#劳动好习惯#";
		} else if ("好脾气、讲礼貌 ".contains(behaviourName)) {
			topic = "#情绪好习惯#";
		} else if ("爱运动、起床 ".contains(behaviourName)) {
			topic = "#生活好习惯#";
		} else if ("学习交流 ".contains(behaviourName)) {
			topic = "#李老师学堂#";
		} else {
			// With no match, nullflag true yields "" and false falls back to #生活好习惯#.
			if (nullflag) {
				topic = "";
			} else {
				topic = "#生活好习惯#";
			}
		}
		return topic;
	}
}
