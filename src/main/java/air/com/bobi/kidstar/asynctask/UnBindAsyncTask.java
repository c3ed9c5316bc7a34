/*
 * Runs an unbind request for one child and one pid on a background thread. A progress dialog is
 * shown from onPreExecute until onPostExecute or onCancelled dismisses it. doInBackground passes
 * the child's id and pid to ChildDao.unBind. onPostExecute accepts the result only when the code
 * is "200" and the JSON msg is "delete_success"; it then clears the bobi slot chosen by flag,
 * saves the child through DbManager and calls activity.onResume2. Other codes, a "fail" msg or bad
 * JSON show a toast instead.
 */
package air.com.bobi.kidstar.asynctask;

import air.com.bobi.kidstar.activity.DataParticularsActivity;
import air.com.bobi.kidstar.bean.ChildBean;
import air.com.bobi.kidstar.controller.dao.ChildDao;
import air.com.bobi.kidstar.controller.utils.ToastUtil;
import air.com.bobi.kidstar.db.DbManager;
import air.com.bobi.kidstar.dialog.ToastDialog;
import air.com.bobi.kidstar.model.RequestResult;
import air.com.bobi.kidstar.tools.ShowDialogUtil;

import android.app.AlertDialog;
import android.os.AsyncTask;

import com.bobi.kidstar.R;

import org.json.JSONException;
import org.json.JSONObject;

public class UnBindAsyncTask extends AsyncTask<String, String, RequestResult>
{
	private DataParticularsActivity activity;
	private ChildBean cBean; 
	private String pid; 
	/**
	 * Picks which bobi field is cleared on success: 1, 2 or 3. Any other value clears none, but
	 * the child is still saved.
	 */
	private int flag;
	public UnBindAsyncTask(DataParticularsActivity activity, ChildBean cBean,
			String pid , int flag) 
	{
		this.activity = activity;
		this.cBean = cBean;
		this.pid = pid;
		this.flag = flag ;
	}

	/**
	 * Created on the UI thread in onPreExecute. Both onCancelled and onPostExecute dismiss and
	 * null it, so whichever ends the task closes it.
	 */
	private AlertDialog dialog;
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		dialog = ShowDialogUtil.getShowDialog(activity, R.layout.dialog_progressbar, 0, 0, false);
	}
	
	@Override
	protected void onCancelled()
	{
		super.onCancelled();
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null ;
	}

	@Override
	protected RequestResult doInBackground(String... params)
	{
		ChildDao childDao = new ChildDao();
		// The execute params are ignored; the child id and pid come from the constructor.
		return childDao.unBind(cBean.childId, pid);
	}

	@Override
	protected void onPostExecute(RequestResult result)
	{
		super.onPostExecute(result);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null ;
		// Written as "200".equals so that a null code takes the failure branch instead of
		// throwing.
		if(!"200".equals(result.getCode())) 
		{
			ToastUtil.showMsg(activity.getString(R.string.choose_boundway_msg_unbound_fail));
		}
		else
		{
			try 
			{
				JSONObject json = new JSONObject(result.getData());
				String msg = json.getString("msg");
				// A msg that is neither "delete_success" nor "fail" leaves the bean untouched and
				// shows nothing.
				if(msg.equalsIgnoreCase("delete_success"))
				{
					switch (flag)
					{
						case 1:
							cBean.bobi1 = "" ;
							break;
						case 2:
							cBean.bobi2 = "" ;
							break;
						case 3:
							cBean.bobi3 = "" ;
							break;
					}
					// The local row is changed only after the server confirms the delete. The
					// screen is refreshed only when the save succeeds, so it reflects stored data.
					boolean saved = DbManager.getInstance().updateChild(cBean);
					if(saved)
					{
						activity.onResume2();
						new ToastDialog(activity, activity.getString(R.string.choose_boundway_msg_unbound_success), 2000).show();
					}
					else
					{
						ToastUtil.showMsg(activity.getString(R.string.common_data_save_fail));
					}
				}
				else if(msg.equalsIgnoreCase("fail"))
				{
					ToastUtil.showMsg(activity.getString(R.string.choose_boundway_msg_unbound_fail));
				}
			} 
			catch (JSONException e)
			{
				e.printStackTrace();
				ToastUtil.showMsg(activity.getString(R.string.common_json_exception));
			}
			// These fields are cleared only on the "200" path; a failed code keeps them.
			cBean = null ;
			pid = null ;
		}
	}
	
}
