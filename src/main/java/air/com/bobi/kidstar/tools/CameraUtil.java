/*
 * Lets the user take a photo or pick one from the gallery, then shrinks it and saves it as a new
 * JPEG whose path the caller gets back in onActivityResult. toCameraPhoto starts the camera or
 * gallery through startActivityForResult on the given Activity. openCamera sets sourceFile to the
 * file the camera app is to write, while a gallery result is copied into a fresh sourceFile by
 * copyToSourceFile. getImgPath passes sourceFile to saveImage, then deletes it and clears the
 * field, so only one pending request is tracked and the same instance must handle its result.
 * isHeadPic, read when the result is processed, chooses between a 300×300 square and a fit within
 * 800×800.
 */
package air.com.bobi.kidstar.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 拍照或从相册选图，处理后存成文件，用于头像等
 */
public class CameraUtil {
	/**
	 * These request codes tell this class's two requests apart in onActivityResult; getImgPath
	 * returns null for any other code.
	 */
	private static final int REQUEST_CAMERA = 2001;
	private static final int REQUEST_GALLERY = 2002;
	/** 头像的边长（像素） */
	private static final int HEAD_SIZE = 300;
	/** 非头像图片的最大宽高（像素） */
	private static final int MAX_SIZE = 800;

	private Context context;
	private Activity activity;
	/**
	 * Read in saveImage when the result arrives, so the value at that moment counts, not the value
	 * when the picture was requested.
	 */
	private boolean isHeadPic = false;
	/** 相机写入或相册复制出的原图 */
	private File sourceFile;

	public CameraUtil(Context context, Activity activity) {
		this.context = context;
		this.activity = activity;
	}

	/**
	 * true：结果裁成正方形的头像
	 */
	public void setIsHeadPic(boolean isHeadPic) {
		this.isHeadPic = isHeadPic;
	}

	/**
	 * withGallery 为 true 时先让用户选拍照还是相册，否则直接打开相机
	 */
	public void toCameraPhoto(boolean withGallery) {
		if (!withGallery) {
			openCamera();
			return;
		}
		// Item index 0 opens the camera; any other index opens the gallery.
		new AlertDialog.Builder(context).setItems(new String[] { "拍照", "从相册选择" }, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					openCamera();
				} else {
					openGallery();
				}
			}
		}).show();
	}

	/**
	 * 在 onActivityResult 里调用：是本类发起的请求且拿到了图片时，返回处理后图片的路径，否则返回 null
	 */
	public String getImgPath(int requestCode, int resultCode, Intent data) {
		// A cancelled result or a foreign request code returns here and leaves sourceFile as it
		// is.
		if (resultCode != Activity.RESULT_OK || (requestCode != REQUEST_CAMERA && requestCode != REQUEST_GALLERY)) {
			return null;
		}
		if (requestCode == REQUEST_GALLERY) {
			// The picked content Uri is copied into a local file first, because saveImage decodes
			// by file path.
			if (data == null || data.getData() == null || !copyToSourceFile(data.getData())) {
				return null;
			}
		}
		// For the camera, the file exists only if the camera app actually wrote the photo;
		// otherwise the result is null.
		if (sourceFile == null || !sourceFile.isFile()) {
			return null;
		}
		// saveImage may return null, but the source file is removed either way.
		String path = saveImage(sourceFile);
		sourceFile.delete();
		sourceFile = null;
		return path;
	}

	private void openCamera() {
		// The file is only named here; the camera app creates it through the content URI below.
		sourceFile = new File(getImageDir(), "source_" + System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 相机应用通过 FileProvider 的 content:// 地址写入照片
		intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", sourceFile));
		// Without this grant the camera app could not write to the FileProvider URI.
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		try {
			activity.startActivityForResult(intent, REQUEST_CAMERA);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, "没有可用的相机", Toast.LENGTH_SHORT).show();
		}
	}

	private void openGallery() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		try {
			activity.startActivityForResult(intent, REQUEST_GALLERY);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, "没有可用的相册", Toast.LENGTH_SHORT).show();
		}
	}

	private boolean copyToSourceFile(Uri uri) {
		// The field is set before copying, so getImgPath's existence check and deletion refer to
		// this copy.
		sourceFile = new File(getImageDir(), "source_" + System.currentTimeMillis() + ".jpg");
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			// A null stream counts as a failed copy.
			if (in == null) {
				return false;
			}
			out = new FileOutputStream(sourceFile);
			// The copy runs in 8 KB chunks until read returns -1 at the end of the stream.
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			// Both streams are closed on success and on failure; the return value is already fixed
			// by then.
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 缩小（头像再取中间的正方形）后存成新的 jpg；每次一个新文件名，按路径缓存的图片不会拿到旧图
	 */
	private String saveImage(File source) {
		Bitmap bitmap;
		if (isHeadPic) {
			// The head picture is decoded within twice its final size, so the cropped square still
			// has spare pixels before the last downscale.
			Bitmap fitted = BitmapSizeHelper.getBitmapFromPath(source.getAbsolutePath(), 2 * HEAD_SIZE, 2 * HEAD_SIZE,
					BitmapSizeHelper.ScalingLogic.FIT);
			if (fitted == null) {
				return null;
			}
			int size = Math.min(fitted.getWidth(), fitted.getHeight());
			// This is a centre crop: a 600×450 bitmap gives size 450, x offset (600-450)/2 = 75
			// and y offset 0.
			Bitmap square = Bitmap.createBitmap(fitted, (fitted.getWidth() - size) / 2, (fitted.getHeight() - size) / 2, size, size);
			// The result is always exactly 300×300, with filtering.
			bitmap = Bitmap.createScaledBitmap(square, HEAD_SIZE, HEAD_SIZE, true);
			// createBitmap 可能原样返回传入的图，只回收不再用的
			if (square != fitted && square != bitmap) {
				square.recycle();
			}
			if (fitted != bitmap) {
				fitted.recycle();
			}
		} else {
			bitmap = BitmapSizeHelper.getBitmapFromPath(source.getAbsolutePath(), MAX_SIZE, MAX_SIZE, BitmapSizeHelper.ScalingLogic.FIT);
			if (bitmap == null) {
				return null;
			}
		}
		// A fresh timestamped name is used on every call; the prefix marks a head or a normal
		// image.
		File file = new File(getImageDir(), (isHeadPic ? "head_" : "img_") + System.currentTimeMillis() + ".jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// The bitmap is recycled in finally, whether the write worked or threw.
			bitmap.recycle();
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 存储卡上的 addStars 目录，没有存储卡时用应用自己的目录
	 */
	private File getImageDir() {
		String sdcardPath = SdcardForBitmapUtil.getSDcardPath();
		// getSDcardPath returns the string "false" when no card is mounted; in that case the app's
		// private files directory is used instead.
		File dir = "false".equals(sdcardPath) ? context.getFilesDir() : new File(sdcardPath + "/addStars");
		if (!dir.exists()) {
			// The result of mkdirs is not checked; a missing directory shows up later as an
			// IOException when the file is opened.
			dir.mkdirs();
		}
		return dir;
	}
}
