/*
 * Holds static helpers for files and HTTP uploads. They download an image from a URL and re-encode
 * it as PNG or JPEG into a local file, delete a file or a whole directory tree, empty two
 * app-private web cache folders through that delete, and post multipart form data. There are two
 * upload paths: one writes the multipart body by hand over HttpURLConnection, the other builds it
 * with HttpClient's MultipartEntity. Both report a RequestResult whose code is the HTTP status as
 * text, or "-1" on failure. Nothing is kept between calls, and every network method blocks the
 * calling thread.
 */
package air.com.bobi.kidstar.controller.utils;

import air.com.bobi.kidstar.model.RequestResult;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/***************************************************************************************
 * describe:文件相关操作
 ***************************************************************************************/
public class FileUtil {

	/**
	 * 保存网络图片
	 * 
	 * @param _path
	 *            地址
	 * @param _savePath
	 *            保存路经
	 * @param _format
	 *            保存格式
	 * @return 是否保存成功
	 */
	public static boolean saveNetWorkImage(String _path, String _savePath, String _format) {
		// _saved becomes true only after the bitmap has been compressed and the stream closed.
		// _flag records that a target file already existed or was just created.
		boolean _saved = false;
		boolean _flag = false;
		if (StringUtil.isEmpty(_path) || StringUtil.isEmpty(_savePath))
			return _saved;
		File _saveFile = new File(_savePath);
		// An existing file at the save path is overwritten; a missing one is created first (with its
		// folder, e.g. <sdcard>/addStars on a new install), and if creating it fails the method
		// returns false.
		if (_saveFile.exists())
			_flag = true;
		else {
			try {
				_saveFile.getParentFile().mkdirs();
				_flag = _saveFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// A path that names an existing directory passes the exists check but is skipped here, so
		// the method returns false.
		if (_flag) {
			if (!_saveFile.isDirectory()) {
				try {
					// Only "jpg" selects JPEG. Null or empty gives "png", and any other value such
					// as "jpeg" also falls back to "png".
					_format = StringUtil.isEmpty(_format) ? "png"
							: ("jpg".equals(_format) ? "jpg" : "png");
					URL _url = new URL(_path);
					InputStream _in = _url.openStream();
					if (null != _in) {
						// The stream is decoded in full before it is closed. If it is not an
						// image, the bitmap is null, _saved stays false, and the file at _savePath
						// is left as it was (empty if it was just created).
						Bitmap _bitmap = BitmapFactory.decodeStream(_in);
						_in.close();
						if (null != _bitmap) {
							BufferedOutputStream bos = new BufferedOutputStream(
									new FileOutputStream(_saveFile));
							try {
								// The quality 80 matters only for JPEG, because Android ignores
								// the quality setting for lossless PNG.
								if ("png".equals(_format))
									_bitmap.compress(Bitmap.CompressFormat.PNG, 80,
											bos);
								else
									_bitmap.compress(Bitmap.CompressFormat.JPEG,
											80, bos);
								bos.flush();
							} finally {
								bos.close();
							}
							_saved = true;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return _saved;
	}

	/**
	 * 保存网络图片
	 * 
	 * @param _path
	 *            地址
	 * @param _savePath
	 *            保存路经
	 * @return 是否保存成功
	 */
	public static boolean saveNetWorkImage(String _path, String _savePath) {
		// Passing a null format means the image is always saved as PNG.
		return saveNetWorkImage(_path, _savePath, null);
	}

	/**
	 * 删除文件或文件夹所有文件
	 * 
	 * @param _file
	 *            为null不进行操作
	 */
	public static void deleteFileAndChildFile(File _file) {
		// Null or missing files are ignored. A directory is emptied depth-first before its own
		// delete, because File.delete removes only empty directories; each delete result is
		// logged.
		if (null != _file && _file.exists()) {
			if (_file.isFile()) {
				boolean deleteflag = _file.delete();
				Log.e(FileUtil.class.getSimpleName(), "======>>"
						+ _file.getAbsolutePath() + " deleteflag>>" + deleteflag);
			} else if (_file.isDirectory()) {
				// listFiles returns null on an I/O error. In that case no children are removed and
				// the directory delete that follows fails.
				File[] filelist = _file.listFiles();
				if (null != filelist && filelist.length > 0)
					for (int i = 0; i < filelist.length; i++)
						deleteFileAndChildFile(filelist[i]);
				final boolean delete = _file.delete();
				Log.e(FileUtil.class.getSimpleName(), "======>>"
						+ _file.getAbsolutePath() + " deleteflag>>" + delete);
			}
		}
	}

	/**
	 * 有赞WebView清除其缓存
	 * 
	 * @param _context
	 */
	public static void clearWebViewCacheOfYouzan(Context _context) {
		// getDir creates the folder if it is missing. Only the contents of both folders are
		// deleted, not the folders themselves.
		File _fileCache = new File(_context.getDir("youzan_appcache",
				Context.MODE_PRIVATE).getPath());
		if (null != _fileCache) {
			File[] filelist = _fileCache.listFiles();
			if (null != filelist && filelist.length > 0)
				for (int i = 0; i < filelist.length; i++)
					deleteFileAndChildFile(filelist[i]);
		}
		File _fileDB = new File(_context.getDir("youzan_databases",
				Context.MODE_PRIVATE).getPath());
		if (null != _fileDB) {
			File[] filelist = _fileDB.listFiles();
			if (null != filelist && filelist.length > 0)
				for (int i = 0; i < filelist.length; i++)
					deleteFileAndChildFile(filelist[i]);
		}
	}

	/**
	 * 上传文件
	 * 
	 * @param _actionUrl
	 *            服务器地址
	 * @param _textParams
	 *            要提交的文本参数
	 * @param _file
	 *            要上传的文件
	 */
	public static RequestResult uploadFile(String _actionUrl,
			Map<String, String> _textParams, File _file) {
		RequestResult _result = new RequestResult("-1", "未知错误");
		try {
			// A random UUID is the part boundary, so it is very unlikely to appear inside a
			// parameter value or the file bytes.
			final String _boundary = UUID.randomUUID().toString();
			URL _url = new URL(_actionUrl);
			HttpURLConnection _conn = (HttpURLConnection) _url.openConnection();
			// Chunked mode sends the body in 64 KB chunks, so no Content-Length has to be known in
			// advance.
			_conn.setChunkedStreamingMode(1024 * 64);// 数据块
			_conn.setReadTimeout(5000);
			_conn.setDoInput(true);// 允许输入流
			_conn.setDoOutput(true);// 允许输出流
			_conn.setUseCaches(false);// 不允许使用缓存
			_conn.setRequestMethod("POST");// 请求方式
			_conn.setRequestProperty("connection", "keep-alive");
			_conn.setRequestProperty("Charset", "UTF-8");// 设置编码
			_conn.setRequestProperty("Content-Type",
					"multipart/form-data" + ";boundary=" + _boundary);
			/* 设置传输参数 */
			StringBuilder _sbParams = new StringBuilder();
			// Each text parameter becomes one part. For key uid and value 7, the part is
			// "--<boundary>", the name and type headers, a blank line, "7", then CRLF.
			if (null != _textParams) {
				// 添加文本参数到集中容器中,_boundary为分隔符
				for (Entry<String, String> _entry : _textParams.entrySet()) {
					// key值
					_sbParams.append("--").append(_boundary).append("\r\n");
					_sbParams.append("Content-Disposition: form-data; name=\""
							+ _entry.getKey() + "\"" + "\r\n");
					_sbParams.append("Content-Type: text/plain; charset=UTF-8\r\n");
					_sbParams.append("Content-Transfer-Encoding: 8bit\r\n");
					_sbParams.append("\r\n");
					// value值
					_sbParams.append(_entry.getValue());
					_sbParams.append("\r\n");
				}
				Log.e(FileUtil.class.getSimpleName(), "textParams:"
						+ _sbParams.toString());
			}
			// 开始向服务器写入文件内容
			DataOutputStream _outStream = new DataOutputStream(_conn.getOutputStream());
			// The text parts are written first, encoded with the platform default charset.
			_outStream.write(_sbParams.toString().getBytes());
			// 转文件成字节
			StringBuilder _sbFile = new StringBuilder();
			_sbFile.append("--").append(_boundary).append("\r\n");
			// The file always goes under the field name data[] with its own file name. A null
			// _file throws here and ends in the catch with code -1.
			_sbFile.append("Content-Disposition: form-data; name=\"data[]\"; filename=\""
					+ _file.getName() + "\"\r\n");
			_sbFile.append("Content-Type: application/octet-stream; charset=UTF-8\r\n");
			_sbFile.append("\r\n");

			_outStream.write(_sbFile.toString().getBytes());
			Log.e(FileUtil.class.getSimpleName(), _sbFile.toString());

			FileInputStream input = new FileInputStream(_file);
			byte[] data = new byte[1024];
			int len = 0;
			// The whole file is copied into memory before it is written to the connection.
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			while ((len = input.read(data)) != -1)// 每次读取数据的长度
			{
				bos.write(data, 0, len);
				data = new byte[1024];// 每次读取完之后清空data
			}
			_outStream.write(bos.toByteArray());// 最后添加到out
			_outStream.write("\r\n".getBytes());
			if (null != input) {
				input.close();
				input = null;
			}
			if (null != bos)
				bos.close();
			// The boundary followed by "--" closes the multipart body, and the server expects
			// nothing after it.
			_outStream.write(("--" + _boundary + "--" + "\r\n").getBytes()); // 结束符
			_outStream.flush();
			// getResponseCode sends the request and waits. The body is read only for 200, so other
			// success codes set data to null. For error statuses, getInputStream throws and the
			// catch reports -1.
			final int responseCode = _conn.getResponseCode();
			BufferedReader br = new BufferedReader(
					new InputStreamReader(_conn.getInputStream(), "UTF-8"));
			StringBuilder _sbResult = null;
			if (responseCode == 200) {
				_sbResult = new StringBuilder();
				String line = "";
				while ((line = br.readLine()) != null)
					_sbResult.append(line + "\n");
			}
			br.close();
			_outStream.close();
			_conn.disconnect();
			_result.setCode(String.valueOf(responseCode));
			_result.setData(null == _sbResult ? null : _sbResult.toString());
		} catch (Exception e) {
			Log.i(FileUtil.class.getSimpleName(), "getMessage:" + e.getMessage());
			_result.setCode("-1");
			_result.setData("上传发生异常");
			e.printStackTrace();
		}
		return _result;
	}

	/**
	 * Uploads the file with no text parts.
	 */
	public static RequestResult uploadFile(String _actionUrl, File _file) {
		return uploadFile(_actionUrl, null, _file);
	}

	/**
	 * 上传文件
	 * 
	 * @param _actionUrl
	 *            服务器地址
	 * @param _fileMaps
	 *            要上传的文件
	 */
	public static RequestResult uploadFileByHttpClient(String _actionUrl,
			Map<String, File> _fileMaps) {
		return uploadFileByHttpClient(_actionUrl, null, _fileMaps);
	}

	/**
	 * 上传文件，并带参数到服务器
	 * 
	 * @param _actionUrl
	 *            服务器地址
	 * @param _textParams
	 *            要提交的参数
	 * @param _fileMaps
	 *            要上传的文件
	 */
	public static RequestResult uploadFileByHttpClient(String _actionUrl,
			Map<String, String> _textParams, Map<String, File> _fileMaps) {
		RequestResult _result = new RequestResult("-1", "未知错误");
		// A new client is made for each call, and its connection manager is shut down in finally,
		// whatever the outcome.
		HttpClient httpclient = new DefaultHttpClient();
		try {
			HttpPost httppost = new HttpPost(_actionUrl);
			// 使用多部分实体
			MultipartEntity multiEntity = new MultipartEntity();
			// 增加文件参数
			if (null != _fileMaps) {
				// File parts come before text parts. The order within each group follows the map's
				// iteration order.
				for (String _fileKey : _fileMaps.keySet()) {
					multiEntity.addPart(_fileKey,
							new FileBody(_fileMaps.get(_fileKey)));
					Log.e(FileUtil.class.getSimpleName(), "====>> " + _fileKey
							+ " : " + _fileMaps.get(_fileKey).getName());
				}
			}
			// 增加文本
			if (null != _textParams) {
				for (String _k : _textParams.keySet()) {
					multiEntity.addPart(_k,
							new StringBody(_textParams.get(_k), Charset.forName("UTF-8")));
					Log.e(FileUtil.class.getSimpleName(), "====>> "
							+ _k + " : " + _textParams.get(_k));
				}
			}
			httppost.setEntity(multiEntity);// 发送
			HttpResponse response = httpclient.execute(httppost);
			final int responseCode = response.getStatusLine().getStatusCode();
			_result.setCode(String.valueOf(responseCode));
			HttpEntity resEntity = response.getEntity();
			// A missing entity counts as "". A body that is empty or only whitespace after trim
			// turns even a 200 response into code -1 with the empty-response message.
			final String _data = null == resEntity ? "" : EntityUtils.toString(
					resEntity).trim();
			_result.setData(_data);
			if (_data.length() < 1) {
				_result.setCode("-1");
				_result.setData("服务器返回空值");
			}
		} catch (Exception e) {
			// Any exception, such as an unreachable host or an unreadable file, gives code -1.
			_result.setCode("-1");
			_result.setData("上传发生异常");
			e.printStackTrace();
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return _result;
	}

}
