/*
 * Sends a bitmap to WeChat, QQ, QZone or Sina Weibo. For WeChat the bitmap goes into an SDK
 * message directly. The other three first save it under the SD card path, named by the current
 * millisecond, and pass that file path to their SDK. Each method can recycle the caller's bitmap
 * once it is no longer read. A separate helper draws wrapped, centered text onto a copy of a
 * bitmap to produce the image that is shared.
 */
package air.com.bobi.kidstar.controller.utils;

import air.com.bobi.kidstar.tools.SdcardForBitmapUtil;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.Html;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.bobi.kidstar.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.HashMap;

/**
 * @Describe 分享的统一处理
 * 
 */
public class ShareUtil {
	/**
	 * Subfolder of the SD card path where QQ, QZone and Weibo share images are written before
	 * sharing.
	 */
	public static final String ADDSTARS_SHARE_TEMP = "/addStarsShareTemp";

	/**
	 * 微信分享模块,htmlText:Html文本
	 * 
	 * @param _context
	 * @param _api
	 * @param _wxSceneType
	 *            0：微信好友，其他：朋友圈
	 * @param htmlText
	 *            html文本,转换后作为描述
	 * @param _bm
	 */
	public static void wechatShare(Context _context, IWXAPI _api,
			int _wxSceneType, String htmlText, Bitmap _bm, byte[] _thumbData,
			boolean _needRecycledBm) {
		// 注册你所构造的图片对象，参数为默认实现
		WXImageObject imgObj = new WXImageObject(_bm);
		// 将构造的图片对象进行分享，比如添加描述等等
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;
		msg.title = _context.getString(R.string.common_share_title);
		// Html.fromHtml removes the markup, so WeChat gets the plain text as the description.
		msg.description = Html.fromHtml(htmlText).toString();
		msg.thumbData = _thumbData;
		// _bm is recycled only after the message has been built from it, and only when the caller
		// asks and the bitmap is not already recycled.
		if (_needRecycledBm && null != _bm && !_bm.isRecycled())
			_bm.recycle();//回收资源
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// 构造一个唯一的标识给SendMessageToWX.Req（onResp）方法中的BaseResp.transaction标识，用于分辨是自己的响应
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// 0 selects scene 0 (friend chat), and any other value maps to 1 (timeline). For example,
		// 2 becomes 1.
		req.scene = (0 == _wxSceneType ? 0 : 1);
		Log.i(ShareUtil.class.getSimpleName(), "=================wechatShare");
		// 调用api接口发送数据到微信
		_api.sendReq(req);
	}

	/**
	 * QQ分享
	 * 
	 * @param _context
	 *            要求是Activity
	 * @param _api
	 * @param _bm
	 * @param _needRecycledBm
	 *            是否需要回收_bm
	 */
	public static void qqShare(Context _context, IWXAPI _api, Bitmap _bm,
			boolean _needRecycledBm) {
		// 获取存储卡的状态，并存储分享图片
		String _sdcardPath = SdcardForBitmapUtil.getSDcardPath();
		// The millisecond timestamp names the saved image, for example "1500000000000", so
		// repeated shares write separate files.
		long time = System.currentTimeMillis();
		String strTime = Long.toString(time);
		// getSDcardPath reports an unusable card as "false". In that case only a toast is shown
		// and nothing is shared.
		if (_sdcardPath == "false") {
			Toast toast = Toast.makeText(_context,
					_context.getString(R.string.common_readsdcard_error),
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.BOTTOM, 0, 0);
			toast.show();
		} else {
			File tempDir = new File(_sdcardPath + ADDSTARS_SHARE_TEMP);
			// The image is saved before it may be recycled, because QQ reads it from this local
			// path.
			final String shareBitmapLocUrl = SdcardForBitmapUtil.SaveBitmap(
					tempDir, strTime, _bm);

			if (_needRecycledBm && null != _bm && !_bm.isRecycled())
				_bm.recycle();//回收资源
			// QQ分享
			final Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
					_context.getApplicationContext());
			final Bundle params = new Bundle();
			params.putString("imageLocalUrl", shareBitmapLocUrl);
			params.putString("appName",
					_context.getString(R.string.common_share_title));
			params.putInt("req_type", 5);
			// The only difference between this method and qzoneShare is the cflag value: 2 here, 1
			// there.
			params.putInt("cflag", 2);
			// _context must be an Activity, or this cast throws ClassCastException.
			mTencent.shareToQQ((Activity) _context, params,
					new BaseUiListener());
		}
	}

	/**
	 * qq空间分享
	 * 
	 * @param _context
	 *            要求是Activity
	 * @param _api
	 * @param _bm
	 * @param _needRecycledBm
	 *            是否需要回收_bm
	 */
	public static void qzoneShare(Context _context, IWXAPI _api, Bitmap _bm,
			boolean _needRecycledBm) {
		// 获取存储卡的状态，并存储分享图片
		String _sdcardPath = SdcardForBitmapUtil.getSDcardPath(); // 获取存放图片的 路径
		long time = System.currentTimeMillis(); // 精确到毫秒级的当前时间
		String strTime = Long.toString(time);// 用时间来命名图片名称

		if (_sdcardPath == "false") {
			// 如果存储卡有异常
			Toast toast = Toast.makeText(_context,
					_context.getString(R.string.common_readsdcard_error),
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.BOTTOM, 0, 0);
			toast.show();
		} else {
			// 创建一个File对象
			File tempDir = new File(_sdcardPath + ADDSTARS_SHARE_TEMP);

			final String shareBitmapLocUrl = SdcardForBitmapUtil.SaveBitmap(
					tempDir, strTime, _bm);

			if (_needRecycledBm && null != _bm && !_bm.isRecycled())
				_bm.recycle();//回收资源
			final Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
					_context.getApplicationContext()); // QQ空间分享

			final Bundle params = new Bundle();
			params.putString("imageLocalUrl", shareBitmapLocUrl);
			params.putString("appName",
					_context.getString(R.string.common_share_title));
			params.putInt("req_type", 5);
			params.putInt("cflag", 1);
			mTencent.shareToQQ((Activity) _context, params,
					new BaseUiListener());
		}
	}

	/**
	 * 自己定义qq和qq空间的分享监听器
	 * 
	 */
	private static class BaseUiListener implements IUiListener {
		/**
		 * All three callbacks are empty, so the QQ and QZone share results are ignored.
		 */
		@Override
		public void onComplete(Object _response) {
			// 分享结果回调
		}

		@Override
		public void onError(UiError _e) {
			// 分享异常回调
		}

		@Override
		public void onCancel() {
			// 分享取消回调
		}
	}

	/**
	 * 新浪微博分享
	 */
	public static void sinaWeiboShare(Context _context, IWXAPI _api,
			String _htmlText, Bitmap _bm, boolean _needRecycledBm) {
		String _sdcardPath = SdcardForBitmapUtil.getSDcardPath(); // 获取存放图片的 路径
		long time = System.currentTimeMillis(); // 精确到毫秒级的当前时间
		String strTime = Long.toString(time);// 用时间来命名图片名称
		// Same "false" check as the QQ methods. Here a null path would throw on toString.
		if ("false".equals(_sdcardPath.toString())) {
			// 如果存储卡有异常
			Toast toast = Toast.makeText(_context,
					_context.getString(R.string.common_readsdcard_error),
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.BOTTOM, 0, 0);
			toast.show();
		} else {
			// 创建一个File对象
			File tempDir = new File(_sdcardPath.toString() + ADDSTARS_SHARE_TEMP);
			final String _shareBitmapLocUrl = SdcardForBitmapUtil.SaveBitmap(
					tempDir, strTime, _bm);

			// 回收分享的图片资源
			if (_needRecycledBm && null != _bm && !_bm.isRecycled())
				_bm.recycle();

			// 单独分享到新浪微博
			Platform.ShareParams spSinaWeiBo = new Platform.ShareParams();
			// Title, site and venue all use the common share title, and every URL field uses the
			// same share URL.
			spSinaWeiBo.setTitle(_context
					.getString(R.string.common_share_title));
			spSinaWeiBo.setTitleUrl(_context
					.getString(R.string.common_share_url));
			spSinaWeiBo.setText(Html.fromHtml(_htmlText).toString()); // 需要分享的文本内容（只能是文字）
			spSinaWeiBo.setImagePath(_shareBitmapLocUrl); // 需要新浪微博分享的图片路径
			spSinaWeiBo.setUrl(_context.getString(R.string.common_share_url));
			spSinaWeiBo.setSite(_context
					.getString(R.string.common_share_title));
			spSinaWeiBo.setSiteUrl(_context
					.getString(R.string.common_share_url));
			spSinaWeiBo.setVenueName(_context
					.getString(R.string.common_share_title));
			// Platform lookup by name; the listener only logs failure, success or cancel.
			final Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME); //要单独分享到某一具体平台时，只需要将参数换成具体平台的参数
			weibo.setPlatformActionListener(new PlatformActionListener() {

				// 回调信息，可以在这里获取详细的分享信息
				@Override
				public void onError(Platform arg0, int _requestType,
						Throwable arg1) {
					Log.i(ShareUtil.class.getSimpleName(), "平台操作失败" + arg1);
				}

				@Override
				public void onComplete(Platform arg0, int arg1,
						HashMap<String, Object> arg2) {
					Log.i(ShareUtil.class.getSimpleName(), "平台操作成功");
				}

				@Override
				public void onCancel(Platform arg0, int arg1) {
					Log.i(ShareUtil.class.getSimpleName(), "平台操作取消");
				}
			});
			// The result of the share reaches only the log, through the listener set above.
			weibo.share(spSinaWeiBo);
		}
	}

	/**
	 * 在图片上绘制文字，生成新的Bitmap图片
	 * 
	 * @param context
	 *            上下文
	 * @param str
	 *            要绘制的文字
	 * @param bmp
	 *            bmp图片
	 * @return 绘制后的新图片
	 */
	public static Bitmap getShareBitmap(Context context, CharSequence str,
			Bitmap bmp) {
		// Builds a new ARGB_8888 bitmap of the same size and copies bmp into it, so bmp itself is
		// not changed or recycled.
		Bitmap _bmt = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas _c = new Canvas(_bmt);
		_c.drawBitmap(bmp, 0, 0, null);
		TextPaint _tpText = new TextPaint();
		_tpText.setAntiAlias(true);
		// Text size is 15 scaled by screen density; at density 2.0 it is 30 px.
		_tpText.setTextSize(15 * context.getResources().getDisplayMetrics().density);
		// Text wraps to width - 8 px, is centered, and uses 1.5 line spacing. The translate puts
		// its top-left corner 6 px from the left edge and 100 px from the top.
		StaticLayout _sl = new StaticLayout(str, _tpText, _bmt.getWidth() - 8,
				Layout.Alignment.ALIGN_CENTER, 1.5f, 0, false);
		_c.translate(6, 100);
		_sl.draw(_c);
		return _bmt;
	}
}
