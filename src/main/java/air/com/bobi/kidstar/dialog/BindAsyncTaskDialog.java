/*
 * Binds a child to a parent id over the network while showing a progress dialog that neither Back
 * nor outside taps can close. show() starts a BindAsyncTask whose background step calls
 * ChildDao.bind, and onPostExecute closes the dialog and reads the reply. onStop cancels an
 * unfinished task, which leads to onCancelled closing the dialog instead. On success the returned
 * account is stored in one of the child's three slots and saved through DbManager before the
 * activity finishes.
 */
package air.com.bobi.kidstar.dialog;

import air.com.bobi.kidstar.bean.ChildBean;
import air.com.bobi.kidstar.controller.dao.ChildDao;
import air.com.bobi.kidstar.controller.utils.ToastUtil;
import air.com.bobi.kidstar.db.DbManager;
import air.com.bobi.kidstar.model.RequestResult;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;

import com.bobi.kidstar.R;

import org.json.JSONException;
import org.json.JSONObject;

public class BindAsyncTaskDialog extends AlertDialog {

	private Activity activity;
	private BindAsyncTask bindAsyncTask;
	private ChildBean child;
	private String pid;
	public BindAsyncTaskDialog(Activity activity,ChildBean child,String pid) {
		super(activity);
		this.activity=activity;
		this.child=child;
		this.pid=pid;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_progressbar);
		setCanceledOnTouchOutside(false);
		setCancelable(false);
	}
	@Override
	public void show() {
		super.show();
		// A new task starts only when none exists or the last one finished, so calling show again
		// during a bind does not send a second request.
		if (bindAsyncTask==null||bindAsyncTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
			bindAsyncTask=new BindAsyncTask();
			bindAsyncTask.execute();
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		boolean isPending = bindAsyncTask!=null&&bindAsyncTask.getStatus().equals(AsyncTask.Status.PENDING)?true:false;
		boolean isRunning = bindAsyncTask!=null&&bindAsyncTask.getStatus().equals(AsyncTask.Status.RUNNING)?true:false;
		if (isPending||isRunning) {
			// cancel(true) may interrupt the background call and makes AsyncTask run onCancelled
			// rather than onPostExecute; clearing the field lets the next show create a fresh
			// task.
			bindAsyncTask.cancel(true);
			bindAsyncTask=null;
		}
	}
	@Override
	public void dismiss() {
		super.dismiss();
		System.gc();
	}
	private class BindAsyncTask extends AsyncTask<String, String, RequestResult>{

		@Override
		protected void onCancelled() {
			super.onCancelled();
			dismiss();
		}
		@Override
		protected RequestResult doInBackground(String... params) {
			ChildDao dao=new ChildDao();
			return dao.bind(child.childId, pid);
		}

		@Override
		protected void onPostExecute(RequestResult result) {
			super.onPostExecute(result);
			dismiss();
			// Only a code of "200" reaches the JSON parsing; any other code shows the generic
			// bind-failure message.
			if ("200".equals(result.getCode())) {
				try {
					JSONObject response=new JSONObject(result.getData());
					String msg=response.getString("msg");
					if (msg.equalsIgnoreCase("insert_success")) {
						JSONObject js = response.getJSONObject("data").getJSONObject("info");
						// The info name picks the slot: 1, 2 or 3 fills bobi1, bobi2 or bobi3,
						// while any other value leaves the child unchanged, yet it is still saved
						// and reported as bound.
						switch (js.getInt("name")) {
						case 1:
							child.bobi1=js.getString("account");
							break;
						case 2:
							child.bobi2=js.getString("account");
							break;
						case 3:
							child.bobi3=js.getString("account");
							break;

						default:
							break;
						}
						if (DbManager.getInstance().updateChild(child)) {
						// The success toast stays 2000 ms, and the activity finishes only once it
						// is dismissed.
						new ToastDialog(activity,activity.getString(R.string.choose_boundway_msg_bound_success), 2000, new ToastDialog.OnDismissListener() {
									
									@Override
									public void onDismiss() {
										activity.finish();
										activity.overridePendingTransition(R.anim.activity_left_in,R.anim.activity_right_out);
									}
								}).show();
						}else {
							ToastUtil.showMsg(activity.getString(R.string.common_data_save_fail));
						}
					} else if(msg.equalsIgnoreCase("is_join")){
						ToastUtil.showMsg(activity.getString(R.string.choose_boundway_msg_bounded_of_thegrade));
					} else if(msg.equalsIgnoreCase("fail")){
						ToastUtil.showMsg(activity.getString(R.string.choose_boundway_msg_data_is_incomplete));
					} else{
						ToastUtil.showMsg(activity.getString(R.string.choose_boundway_msg_bound_fail));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showMsg(activity.getString(R.string.common_json_exception));
				}
			} else {
				ToastUtil.showMsg(activity.getString(R.string.choose_boundway_msg_bound_fail));
			}
		
		}
		
	}
}
