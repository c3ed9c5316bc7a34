/*
 * Lists the current user's children. refreshData runs on every onResume, refills a SparseArray
 * from the database and redraws the list through LvChildIdAdapter. A tap opens
 * DataParticularsActivity in update mode with the child's stored fields. A long press offers a
 * DeleteChildDialog unless the user has only one child. onDestroy unregisters the activity and
 * recycles the adapter's image cache.
 */
package air.com.bobi.kidstar.activity;

import air.com.bobi.kidstar.MyAppliction;
import air.com.bobi.kidstar.adapter.LvChildIdAdapter;
import air.com.bobi.kidstar.bean.ChildBean;
import air.com.bobi.kidstar.controller.utils.ToastUtil;
import air.com.bobi.kidstar.db.DbManager;
import air.com.bobi.kidstar.dialog.DeleteChildDialog;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bobi.kidstar.R;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class ChildDetialActivity extends BaseActivity {

	private ListView lv_childs;
	private LvChildIdAdapter adapter;
	private SparseArray<ChildBean> childBeans;
	private DeleteChildDialog dcDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyAppliction.getInstance().addActivity(this);
		setContentView(R.layout.childs_detial);
		initLayout();
	}

	public void initTitleLayout() {
		TextView tv_save = (TextView) findViewById(R.id.tv_title_save);
		TextView tv_title = (TextView) findViewById(R.id.tv_top_title);
		ImageView iv_setting = (ImageView) findViewById(R.id.iv_setting);
		// The list view is looked up here, so initLayout must call initTitleLayout before it uses
		// lv_childs.
		lv_childs=(ListView)findViewById(R.id.lv_childs);
		tv_save.setVisibility(View.GONE);
		iv_setting.setVisibility(View.GONE);
		tv_title.setText(getString(R.string.title_childlist));
	}

	@Override
	public void initLayout() {
		initTitleLayout();
		
		// refreshData clears and refills this same array rather than replacing it, then notifies
		// the adapter.
		childBeans=new SparseArray<ChildBean>();
		adapter=new LvChildIdAdapter(this,childBeans);
		lv_childs.setAdapter(adapter);
		lv_childs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(ChildDetialActivity.this,
						DataParticularsActivity.class);
				intent.putExtra("childId", adapter.getItem(position).childId);
				// Opens the child for update, together with the child's stored fields.
				intent.putExtra("action", DataParticularsActivity.ACTION_UPDATE);
				intent.putExtra("head", adapter.getItem(position).child_icon);
				intent.putExtra("childNickname", adapter.getItem(position).childNickname);
				intent.putExtra("sex", adapter.getItem(position).sex);
				intent.putExtra("birthday", adapter.getItem(position).birthday);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_right_in,
						R.anim.activity_left_out);
			}
		});
		lv_childs.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				lv_childs.setEnabled(true);
				// The children are counted again from the database. The dialog opens when the
				// query returns zero children or two or more; a null list or exactly one child
				// shows the must-keep-one message.
				List<ChildBean> lists = DbManager.getInstance().queryChildByUserId(MyAppliction.getInstance().getUserBean().userid);
				if(lists!=null&&lists.size()!=1){
					// One dialog is reused; later long presses only swap in the new childId.
					if(dcDialog==null)dcDialog = new DeleteChildDialog(ChildDetialActivity.this,adapter.getItem(position).childId);
					else dcDialog.setChildId(adapter.getItem(position).childId);
					dcDialog.show();
				}else
					ToastUtil.showMsg(getString(R.string.childlist_msg_mustKeepOne));
				if(lists!=null&&lists.size()>0){
					lists.clear();
				}
				System.gc();
				// Returning true consumes the long press, so the item click does not also fire.
				return true;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Reloading on every resume picks up changes made while another screen was on top.
		refreshData();
	}

	@Override
	public void onTitleLeft(View view) {
		finish();
		overridePendingTransition(R.anim.activity_left_in,
				R.anim.activity_right_out);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public ListView getListView() {
		return lv_childs;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyAppliction.getInstance().removeActivity(this);
		recycleMemoryCache();
	}
	
	@Override
	public void recycleMemoryCache() {
		// Runs from onDestroy. refreshData and the list listeners use adapter and lv_childs, so
		// they must not run after this.
		adapter.recycleImageCache();
		adapter=null;
		lv_childs=null;
		dcDialog=null;
		System.gc();
	}
	
	@Override
	public void refreshData() {
		// Cleared first so that children gone from the database do not linger from the previous
		// load.
		childBeans.clear();
		DbManager.getInstance().queryChildByUserId(MyAppliction.getInstance().getUserBean().userid,childBeans);
		adapter.notifyDataSetChanged();
	}

}
