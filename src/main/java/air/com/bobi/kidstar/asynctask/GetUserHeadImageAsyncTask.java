/*
 * Downloads a user's head image to a local file with FileUtil, decodes that file off the UI
 * thread, and sets it on the given ImageView.
 */
package air.com.bobi.kidstar.asynctask;

import air.com.bobi.kidstar.controller.utils.FileUtil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

/**
 * 获取用户的头像图片
 */

public class GetUserHeadImageAsyncTask extends AsyncTask<String, String, Bitmap>{
	private ImageView headImageView;
	
	public GetUserHeadImageAsyncTask(ImageView _headImageView) {
		headImageView = _headImageView;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		//params[0] 是图片的地址 params[1]是图片保存的路径
		boolean isSuccess = FileUtil.saveNetWorkImage(params[0], params[1]);
		
		if(isSuccess){
			return BitmapFactory.decodeFile(params[1]);
		} else{
			return null;
		}
		
	}
	
	@Override
	protected void onPostExecute(Bitmap bitmap) {
		super.onPostExecute(bitmap);
		Log.e(GetUserHeadImageAsyncTask.class.getSimpleName(), "==========>>"+Thread.currentThread().getName());
		// The view is left unchanged when the download or the decoding failed; the reference is
		// then dropped so the task no longer holds the view.
		if(bitmap != null && !bitmap.isRecycled()){
			headImageView.setImageBitmap(bitmap);
		}
		headImageView = null;
	}
}
