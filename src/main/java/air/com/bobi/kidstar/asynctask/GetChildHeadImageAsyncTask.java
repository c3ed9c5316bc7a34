/*
 * Fetches a child's head image from the server, saves it to a local path and shows it, then
 * records the path and tells other screens to refresh. doInBackground asks ChildDao for the image
 * URL, downloads it to child_icon with FileUtil and decodes the saved file; onPostExecute updates
 * the ImageView and the child row in DbManager and sends two broadcasts. The activity and view are
 * held through WeakReference so the task doesn't keep them alive, and every field is cleared when
 * the task ends, whichever way it ends.
 */
package air.com.bobi.kidstar.asynctask;

import air.com.bobi.kidstar.bean.ChildBean;
import air.com.bobi.kidstar.controller.dao.ChildDao;
import air.com.bobi.kidstar.controller.utils.FileUtil;
import air.com.bobi.kidstar.controller.utils.StringUtil;
import air.com.bobi.kidstar.db.DbManager;
import air.com.bobi.kidstar.model.RequestResult;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class GetChildHeadImageAsyncTask extends AsyncTask<String, String, Bitmap>{

	private String childId = "";
	private String child_icon = "";
	private WeakReference<Activity> wrfActivity;
	private WeakReference<ImageView> iview_head;
	private AlertDialog pDialog;

	/**
	 * 构造方法
	 * @param activity 当前页面
	 * @param childId 孩子id
	 * @param head 头像保存路径
	 * @param iviewHead 显示头像的控件
	 */
	public GetChildHeadImageAsyncTask(Activity activity, String childId, String head, ImageView iviewHead) {
		wrfActivity = new WeakReference<Activity>(activity);
		this.childId = childId;
		this.child_icon = head;
		iview_head = new WeakReference<ImageView>(iviewHead);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		closeDialog();
		setNullValue();
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		Bitmap bitmap = null;
		ChildDao dao = new ChildDao();
		RequestResult rResult = dao.getHeadImage(childId);
		
		// The bitmap stays null unless the code is "200", the JSON has a non-empty "image" and the
		// download succeeds; any exception, including an unparsable body, is swallowed and also
		// yields null.
		if("200".equals(rResult.getCode())){
			try {
				JSONObject json = new JSONObject(rResult.getData());
				String url = json.optString("image","");
				String filePath = child_icon;
				if(!StringUtil.isEmpty(url) && FileUtil.saveNetWorkImage(url, filePath)){
					bitmap = BitmapFactory.decodeFile(filePath);
				}
			} catch (Exception e) {
				// ignore the exception
			}
		}
		return bitmap;
	}
	
	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		closeDialog();
		// All UI and database work is skipped when decoding failed, the path fails
		// StringUtil.isEmpty, the activity is gone or finishing, or the view was collected.
		if(result != null && !StringUtil.isEmpty(child_icon) && wrfActivity.get() != null && !wrfActivity.get().isFinishing() && iview_head.get() != null){
			iview_head.get().setImageBitmap(result);
			ChildBean cBean = new ChildBean();
			cBean.childId = this.childId;
			cBean.child_icon = this.child_icon;
			//刷新菜单数据的广播
			wrfActivity.get().sendBroadcast(new Intent("action_update_mainactivity_childmenu_data"));
			DbManager.getInstance().updateChildIcon(cBean);

			// 通知主界面刷新数据
			wrfActivity.get().sendBroadcast(new Intent("action_update_mainactivity_data"));
			setNullValue();
		}else{
			setNullValue();
		}
	}
	
	private void closeDialog(){
		if(pDialog != null && pDialog.isShowing()){
			pDialog.dismiss();
		}
		pDialog = null;
	}
	
	private void setNullValue(){
		iview_head = null;
		childId = null;
		child_icon = null;
		wrfActivity = null;
	}

}
