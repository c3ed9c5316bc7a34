/*
 * Asks the user to confirm deleting one child of the signed-in user, then removes it locally and
 * updates the server and both screens. The dialog is tied to the calling ChildDetialActivity: the
 * OK button, the cancel button and a back-key cancel all re-enable that activity's list view, so
 * the list stays usable however the dialog closes. deleteChild first loads the user's children and
 * refuses when exactly one remains. Otherwise it deletes the child row, then the child's
 * relations. Only when both succeed does it start the remote delete, refresh the activity and
 * broadcast a main-screen update.
 */
package air.com.bobi.kidstar.dialog;

import air.com.bobi.kidstar.MyAppliction;
import air.com.bobi.kidstar.activity.ChildDetialActivity;
import air.com.bobi.kidstar.asynctask.DeleteRelationAsyncTask;
import air.com.bobi.kidstar.bean.ChildBean;
import air.com.bobi.kidstar.controller.utils.SharedPreferencesUtil;
import air.com.bobi.kidstar.controller.utils.ToastUtil;
import air.com.bobi.kidstar.db.DbManager;
import air.com.bobi.kidstar.tools.NetworkUtil2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bobi.kidstar.R;

import java.util.List;

/**
 * 删除孩子时的自定义alertdialog
 ****/
public class DeleteChildDialog extends AlertDialog {
	
	/**
	 * Host screen: it supplies the strings, the list view re-enabled on close, and refreshData
	 * after a delete.
	 */
	private ChildDetialActivity activity;
	/**
	 * Read by the OK click at click time, so a later setChildId changes which child that click
	 * deletes.
	 */
	private String childId;
	
	public DeleteChildDialog(ChildDetialActivity activity, String childId) {
		super(activity, R.style.DialogDefalut);
		this.activity = activity;
		this.childId = childId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(getClass().getSimpleName(), "=================>>onCreate");
		LinearLayout llayout = new LinearLayout(activity);
		// With a root given, inflate attaches the layout to llayout and returns llayout, so view
		// here is the outer layout itself.
		View view = getLayoutInflater().inflate(R.layout.simplealertdialog, llayout);
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		view.setLayoutParams(new LinearLayout.LayoutParams(dm.widthPixels-40, LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(llayout);
		setCanceledOnTouchOutside(false); //不受点击outside消失
		// These lookups work only after setContentView above, which put the inflated layout into
		// the dialog.
		TextView tv_msg = (TextView) findViewById(R.id.tv_msg);
		Button btn_ok = (Button) findViewById(R.id.btn_ok);
		Button btn_cancel = (Button) findViewById(R.id.btn_cancel);
		tv_msg.setText(activity.getString(R.string.childlist_msg_deletechild));
		btn_ok.setText(activity.getString(R.string.common_ok));
		btn_cancel.setText(activity.getString(R.string.cancel));
		
		btn_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The list is re-enabled after deleteChild returns, whichever branch it took.
				deleteChild(childId);
				activity.getListView().setEnabled(true);
				
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				activity.getListView().setEnabled(true);
			}
		});
		//取消弹框时恢复列表可用
		setOnCancelListener(new OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				activity.getListView().setEnabled(true);
				
			}
		});
	}
	
	
	/** 删除孩子 */
	private void deleteChild(String childId){
		// Needs a signed-in user bean; the keep-one check below counts this user's children.
		String userId = MyAppliction.getInstance().getUserBean().userid;
		List<ChildBean> lists=  DbManager.getInstance().queryChildByUserId(userId);
		//保留一个孩子
		if(lists != null && lists.size() != 1){
			//开始删除
			boolean result =  DbManager.getInstance().dltchild(childId);
			// If the child row is not deleted, nothing else runs: no relation delete, no server
			// call, no refresh.
			if(false == result){
				dismiss();
				ToastUtil.showMsg(activity.getString(R.string.childlist_msg_deletechild_fail));
			}else{
				//删除成功，则删除孩子对应的家长
				boolean resultRelation = DbManager.getInstance().dltRelationByChildId(userId,childId);
				// The server call, refresh and broadcast happen only when the relation delete also
				// succeeds; if it fails, the dialog just closes with no message.
				if(resultRelation){
					// The server is told only when the user is logged in and the network is up;
					// otherwise only local data changes.
					if(SharedPreferencesUtil.isLogin()&& NetworkUtil2.isAvailableOfNetwork()){
						new DeleteRelationAsyncTask(childId, userId).execute();
					}
					//更新孩子界面
					activity.refreshData();
					//更新主界面
					
					activity.sendBroadcast(new Intent("action_update_mainactivity_data"));
					
				}
				dismiss();
			}
			
			
		}else{
			//只有一个孩子
			ToastUtil.showMsg(activity.getString(R.string.childlist_msg_mustKeepOne));
			// A null query result also comes here, as does a list of exactly one; an empty list
			// (size 0) passes the size != 1 test and goes to the delete branch.
			dismiss();
		}
		if(lists != null && lists.size()>0){
			lists.clear();
		}
		//主动调用gc
		System.gc();
	}
	

	
	/**
	 * Takes effect on the next OK click, so one dialog can be reused for another child.
	 */
	public void setChildId(String childId) {
		this.childId = childId;
	}

	@Override
	public void dismiss() {
		// Every close path runs through here, including cancel, which ends in dismiss.
		super.dismiss();
		System.gc();
	}

}
