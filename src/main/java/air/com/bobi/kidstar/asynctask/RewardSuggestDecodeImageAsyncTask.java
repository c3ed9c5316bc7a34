/*
 * Decodes a fixed list of seven drawables at reduced size on a background thread and stores each
 * bitmap in a map supplied by the caller. Each key is the resource id as a decimal string. After
 * each decode it sends one message whose arg1 is that resource id, so the handler learns of each
 * image in the listed order as soon as it is stored, rather than after all seven. The handler and
 * map references are dropped when the task finishes or is cancelled.
 */
package air.com.bobi.kidstar.asynctask;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.bobi.kidstar.R;

import java.util.Map;

public class RewardSuggestDecodeImageAsyncTask extends
	AsyncTask<String, String, Void> {
	private Resources res;
	private Handler handler;
	/**
	 * Written from the background thread; the key for an image is String.valueOf(resId), the same
	 * number the handler gets in arg1, so the handler can look the bitmap up by that id.
	 */
	private Map<String, Bitmap> imageCache;

	public RewardSuggestDecodeImageAsyncTask(Context context, Handler _handler,
	                                         Map<String, Bitmap> _imageCache) {
		// Only Resources is kept, not the Context itself.
		res = context.getResources();
		handler = _handler;
		imageCache = _imageCache;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		handler = null;
		imageCache = null;
	}

	@Override
	protected Void doInBackground(String... params) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// inSampleSize 2 keeps every second pixel in each dimension, a quarter of the pixels
		// before any density scaling.
		options.inSampleSize = 2;
		options.inJustDecodeBounds = false;
		int resId = R.drawable.watch_book;
		imageCache.put(String.valueOf(resId), BitmapFactory.decodeResource(
				res,
				resId, options));
		// obtainMessage takes a pooled Message already targeted at this handler; each image gets
		// its own message, sent right after its bitmap is stored in the map.
		Message msg = handler.obtainMessage();
		msg.arg1 = resId;
		handler.sendMessage(msg);

		resId = R.drawable.another_story_before_sleep;
		imageCache.put(String.valueOf(resId), BitmapFactory.decodeResource(
				res,
				resId, options));
		msg = handler.obtainMessage();
		msg.arg1 = resId;
		handler.sendMessage(msg);

		resId = R.drawable.a_new_stationery;
		imageCache.put(String.valueOf(resId), BitmapFactory.decodeResource(
				res,
				resId, options));
		msg = handler.obtainMessage();
		msg.arg1 = resId;
		handler.sendMessage(msg);

		resId = R.drawable.watch_more_tv;
		imageCache.put(String.valueOf(resId), BitmapFactory.decodeResource(
				res,
				resId, options));
		msg = handler.obtainMessage();
		msg.arg1 = resId;
		handler.sendMessage(msg);

		resId = R.drawable.see_move;
		imageCache.put(String.valueOf(resId), BitmapFactory.decodeResource(
				res,
				resId, options));
		msg = handler.obtainMessage();
		msg.arg1 = resId;
		handler.sendMessage(msg);

		resId = R.drawable.buy_sport_equipment;
		imageCache.put(String.valueOf(resId), BitmapFactory.decodeResource(
				res,
				resId, options));
		msg = handler.obtainMessage();
		msg.arg1 = resId;
		handler.sendMessage(msg);

		resId = R.drawable.visit_museum;
		imageCache.put(String.valueOf(resId), BitmapFactory.decodeResource(
				res,
				resId, options));
		msg = handler.obtainMessage();
		msg.arg1 = resId;
		handler.sendMessage(msg);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// References are cleared on completion as well as in onCancelled.
		handler = null;
		imageCache = null;
	}
}
