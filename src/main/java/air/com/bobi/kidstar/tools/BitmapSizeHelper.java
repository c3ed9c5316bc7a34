/*
 * Decodes images from resources or files close to a target box, then scales them to fit inside it,
 * keeping the aspect ratio; it also crops round head images and encodes PNG bytes. Each decode
 * runs twice: a bounds pass reads the size, calculateSampleSize picks a whole-number subsample,
 * and the full decode goes to scaleAndRecycle, which draws it into a new bitmap of
 * calculateDstRect's size and recycles the decoded one.
 */
package air.com.bobi.kidstar.tools;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * 按目标大小解码、缩放图片，以及圆形头像、转字节数组
 */
public class BitmapSizeHelper {

	/**
	 * FIT：保持宽高比，整张图放进目标宽高之内
	 */
	public enum ScalingLogic {
		FIT
	}

	/**
	 * 从资源解码，先按目标大小抽样以省内存，再缩放到目标宽高之内
	 */
	public static Bitmap getBitmapFromResources(Resources res, int resId, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only pass returns no bitmap and fills only outWidth and outHeight, so it costs
		// no pixel memory.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);
		options.inJustDecodeBounds = false;
		// For a 4000x3000 source and a 400x400 box the sample size is 10; the decoder may round it
		// down to a power of two.
		options.inSampleSize = calculateSampleSize(options.outWidth, options.outHeight, dstWidth, dstHeight, scalingLogic);
		return scaleAndRecycle(BitmapFactory.decodeResource(res, resId, options), dstWidth, dstHeight, scalingLogic);
	}

	/**
	 * 从文件解码；文件不存在或不是图片时返回 null
	 */
	public static Bitmap getBitmapFromPath(String path, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
		// A null path or a path that is not a regular file returns null before any decoding.
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inJustDecodeBounds = false;
		options.inSampleSize = calculateSampleSize(options.outWidth, options.outHeight, dstWidth, dstHeight, scalingLogic);
		// decodeFile returns null for a file that is not an image, and scaleAndRecycle passes that
		// null on.
		return scaleAndRecycle(BitmapFactory.decodeFile(path, options), dstWidth, dstHeight, scalingLogic);
	}

	/**
	 * 缩放成一张新图（原图不动），放进 dstWidth x dstHeight 之内
	 */
	public static Bitmap createScaledBitmap(Bitmap unscaledBitmap, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
		Rect dstRect = calculateDstRect(unscaledBitmap.getWidth(), unscaledBitmap.getHeight(), dstWidth, dstHeight, scalingLogic);
		// The result is always ARGB_8888, whatever the source's config.
		Bitmap scaledBitmap = Bitmap.createBitmap(dstRect.width(), dstRect.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(scaledBitmap);
		// The filter flag smooths the image when it is scaled down.
		canvas.drawBitmap(unscaledBitmap, new Rect(0, 0, unscaledBitmap.getWidth(), unscaledBitmap.getHeight()), dstRect,
				new Paint(Paint.FILTER_BITMAP_FLAG));
		return scaledBitmap;
	}

	/**
	 * 取中间的正方形裁成圆形；null 返回 null
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// For a 300x200 image the middle square is 200x200, with left 50 and top 0.
		int size = Math.min(width, height);
		int left = (width - size) / 2;
		int top = (height - size) / 2;
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// The circle is drawn first so it serves as the mask for the SRC_IN draw below.
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		// 只保留圆内的部分
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return output;
	}

	/**
	 * 压成 PNG 字节（如微信缩略图）；needRecycle 为 true 时之后回收原图
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 has no effect here.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			// The bytes are already in the stream, so recycling the source afterwards is safe.
			bmp.recycle();
		}
		return output.toByteArray();
	}

	private static Bitmap scaleAndRecycle(Bitmap unscaledBitmap, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
		if (unscaledBitmap == null) {
			return null;
		}
		Bitmap scaledBitmap = createScaledBitmap(unscaledBitmap, dstWidth, dstHeight, scalingLogic);
		// Only the scaled copy is returned; the decoded bitmap is freed at once.
		unscaledBitmap.recycle();
		return scaledBitmap;
	}

	/**
	 * 抽样后仍不小于放进目标框所需的大小
	 */
	private static int calculateSampleSize(int srcWidth, int srcHeight, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
		// Zero or negative sizes, as from a failed bounds pass, fall back to no subsampling.
		if (srcWidth <= 0 || srcHeight <= 0) {
			return 1;
		}
		float srcAspect = (float) srcWidth / (float) srcHeight;
		float dstAspect = (float) dstWidth / (float) dstHeight;
		// Divides along the side that limits the fit, and integer division rounds down, so that
		// side stays at least the target: 1000x500 into 300x300 gives 3 and a width of 333.
		int sampleSize = srcAspect > dstAspect ? srcWidth / dstWidth : srcHeight / dstHeight;
		return Math.max(1, sampleSize);
	}

	private static Rect calculateDstRect(int srcWidth, int srcHeight, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
		float srcAspect = (float) srcWidth / (float) srcHeight;
		float dstAspect = (float) dstWidth / (float) dstHeight;
		if (srcAspect > dstAspect) {
			// A 400x300 source (aspect 1.33) in a 200x200 box becomes 200x150; taller sources are
			// bounded by height instead. max(1) keeps very thin images from getting a zero side,
			// which createBitmap rejects.
			return new Rect(0, 0, dstWidth, Math.max(1, (int) (dstWidth / srcAspect)));
		} else {
			return new Rect(0, 0, Math.max(1, (int) (dstHeight * srcAspect)), dstHeight);
		}
	}
}
