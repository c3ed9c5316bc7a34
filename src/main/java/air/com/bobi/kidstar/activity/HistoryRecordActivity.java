/*
 * Lists the reward history of one child. The "childId" extra is used to load a nested SparseArray
 * of RewardBean from DbManager, which HistoryRecordAdapter shows in the ListView. On destroy the
 * adapter's image cache is released and the references are cleared.
 */
package air.com.bobi.kidstar.activity;

import air.com.bobi.kidstar.MyAppliction;
import air.com.bobi.kidstar.adapter.HistoryRecordAdapter;
import air.com.bobi.kidstar.bean.RewardBean;
import air.com.bobi.kidstar.db.DbManager;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bobi.kidstar.R;
import com.umeng.analytics.MobclickAgent;

/***
 * 历史记录
 *
 */
public class HistoryRecordActivity  extends BaseActivity{
    /**
     * This is the grouping that getRewardBeanGroupList2 returns, given to the adapter unchanged.
     */
    private SparseArray<SparseArray<RewardBean>> rewardBeans;
    private String childId;
    private HistoryRecordAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
               
        this.setContentView(R.layout.lishijilu);
        MyAppliction.getInstance().addActivity(this);
        initLayout();
    }
    
    public void initTitleLayout(){
    	super.initTitleLayout();
    	TextView tv_title_save = (TextView) findViewById(R.id.tv_title_save);
    	TextView tv_title = (TextView) findViewById(R.id.tv_top_title);
    	ImageView iv_setting = (ImageView) findViewById(R.id.iv_setting);
    	tv_title.setText(getString(R.string.title_historyrecord));
    	tv_title_save.setVisibility(View.GONE);
    	iv_setting.setVisibility(View.GONE);
    }
    
    @Override
    public void initLayout(){
    	super.initLayout();
    	initTitleLayout();
        ListView lv_history = (ListView) findViewById(R.id.lv_history);
        childId = getIntent().getStringExtra("childId");
        rewardBeans = DbManager.getInstance().getRewardBeanGroupList2(childId);
        adapter = new HistoryRecordAdapter(this, rewardBeans, childId);
        // A divider height of 0 leaves no gap drawn between rows.
        lv_history.setDividerHeight(0);
        lv_history.setAdapter(adapter);
        
    }
    
	public void recycleMemoryCache(){
		super.recycleMemoryCache();
		// adapter is set in initLayout during onCreate, and this method runs from onDestroy, so it
		// is non-null here.
		adapter.recycleImageCache();
		adapter = null;
		rewardBeans = null;
		childId = null;
		System.gc();
	}
	
	public void onResume() {
	    super.onResume();
	    MobclickAgent.onResume(this);
	}
	
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	}
    
	public void onTitleLeft(View v){
		finish();
		overridePendingTransition(R.anim.activity_left_in, R.anim.activity_right_out);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyAppliction.getInstance().removeActivity(this);
		// Called after the activity has been removed from the application's list, so the adapter's
		// image cache is freed last.
		recycleMemoryCache();
	}
}
