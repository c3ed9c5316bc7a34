/*
 * Helpers for image files on external storage. getSDcardPath gives the storage root, or the string
 * "false" when none is mounted, which CameraUtil checks. deleteFile removes a file or a whole
 * directory tree, and SaveBitmap writes a Bitmap as a PNG.
 */
package air.com.bobi.kidstar.tools;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 存储卡上的图片文件
 */
public class SdcardForBitmapUtil {

	/**
	 * 存储卡根目录；没有可写的存储卡时返回 "false"
	 */
	public static String getSDcardPath() {
		// MEDIA_MOUNTED means mounted read-write, so read-only storage also yields "false".
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return "false";
	}

	/**
	 * 删除文件，目录连同其中的一切
	 */
	public static void deleteFile(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		if (file.isDirectory()) {
			// listFiles returns null on an I/O error; the directory delete below is still tried.
			File[] children = file.listFiles();
			if (children != null) {
				// Children are deleted depth first, because File.delete fails on a non-empty
				// directory.
				for (File child : children) {
					deleteFile(child);
				}
			}
		}
		file.delete();
	}

	/**
	 * 把图片存成 dir/name.png，返回它的路径；失败返回 null
	 */
	public static String SaveBitmap(File dir, String name, Bitmap bitmap) {
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// An existing file with the same name is overwritten.
		File file = new File(dir, name + ".png");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// PNG is lossless, so the quality argument of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
