/*
 * Uploads one image file on a background thread as a multipart "image" part with a "userid" form
 * field, through FileUtil. A progress dialog that cannot be cancelled is shown in onPreExecute and
 * dismissed in onPostExecute. The activity is finished after any response; a code other than "200"
 * only adds a toast first.
 */
package air.com.bobi.kidstar.asynctask;

import air.com.bobi.kidstar.controller.utils.FileUtil;
import air.com.bobi.kidstar.controller.utils.ToastUtil;
import air.com.bobi.kidstar.model.RequestResult;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.bobi.kidstar.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UpLoadUserHeadImageAsyncTask extends AsyncTask<String, String, RequestResult>
{
	private Activity activity ;
	public UpLoadUserHeadImageAsyncTask(Activity activity) 
	{
		this.activity = activity; 
		
	}

	private ProgressDialog pDialog ;
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		pDialog = ProgressDialog.show(activity, "", activity.getString(R.string.common_uploading), false, false);
	}
	
	
	
	@Override
	protected RequestResult doInBackground(String... params)
	{
		Log.e(getClass().getSimpleName(), "=======>>正在上传...");
		String actionUrl = "http://server.example/result/index.php/Home/Index/saveimg/";
		Log.e(getClass().getSimpleName() , "=======>>actionUrl "+actionUrl );
		// Callers must pass the local file path at index 0 and the user id at index 1; both go
		// into the request unchanged.
		String filePath = params[0];
		Log.e(getClass().getSimpleName() , "=======>>filePath "+filePath );
		String userid = params[1] ;
		Log.e(getClass().getSimpleName(), "=======>>userid "+userid);
		Map<String, File> map = new HashMap<String, File>(); 
		map.put("image", new File(filePath));
		Map<String,String> tMap = new HashMap<String, String>();
		tMap.put("userid", userid);
		return FileUtil.uploadFileByHttpClient(actionUrl,tMap,map);
	}
	
	
	@Override
	protected void onPostExecute(RequestResult result)
	{
		super.onPostExecute(result);
		if(pDialog != null && pDialog.isShowing())
		{
			pDialog.dismiss();
		}
		pDialog = null ; 
		if(!"200".equals(result.getCode()))
		{
			ToastUtil.showMsg(activity.getString(R.string.parentsdetail_weishequ_modifyhead_fail));
		}
		// This runs on success and on failure alike. The activity is then nulled, so the task
		// cannot reach it afterwards.
		activity.finish();
		activity = null ;
		Log.e(getClass().getSimpleName(), "=======>>"+result.getData());
	}
	
}
