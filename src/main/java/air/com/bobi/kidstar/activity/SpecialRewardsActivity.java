/*
 * Lists the special rewards for the child whose id comes in the intent extra "childId". initLayout
 * loads them from DbManager.queryReward2 into a SparseArray and gives that array and the same id
 * to SpecialRewardsAdapter, which fills a ListView with no dividers. onDestroy calls
 * recycleMemoryCache, which has the adapter free its images, drops both references, and removes
 * and recycles the bitmap behind the tview_tebiejiangli_bg background.
 */
package air.com.bobi.kidstar.activity;

import air.com.bobi.kidstar.MyAppliction;
import air.com.bobi.kidstar.adapter.SpecialRewardsAdapter;
import air.com.bobi.kidstar.bean.RewardBean;
import air.com.bobi.kidstar.db.DbManager;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bobi.kidstar.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 特别奖励界面
 */
public class SpecialRewardsActivity extends BaseActivity {

	private SparseArray<RewardBean> beans;
	private SpecialRewardsAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.tebiejiangli);
		MyAppliction.getInstance().addActivity(this);
		initLayout();
	}
	
	@Override
	public void initTitleLayout() {
		super.initTitleLayout();
		TextView title = (TextView) findViewById(R.id.tv_top_title);
		TextView save = (TextView) findViewById(R.id.tv_title_save);
		ImageView setting = (ImageView) findViewById(R.id.iv_setting);
		title.setText(getString(R.string.title_specialrewards));
		save.setVisibility(View.GONE);
		setting.setVisibility(View.GONE);
	}
	
	@Override
	public void initLayout() {
		super.initLayout();
		initTitleLayout();
		ListView listview = (ListView) findViewById(R.id.tebiejiangli_list);
		// The child id is read from the intent twice, once here for the query and once for the
		// adapter, so both use the same value.
		beans = DbManager.getInstance().queryReward2(getIntent().getStringExtra("childId"), "1");
		adapter = new SpecialRewardsAdapter(this, beans, getIntent().getStringExtra("childId"));
		listview.setDividerHeight(0);
		listview.setAdapter(adapter);
		
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onTitleLeft(View v) {
		finish();
		overridePendingTransition(R.anim.activity_left_in,
				R.anim.activity_right_out);
	}
	
	@Override
	public void recycleMemoryCache() {
		super.recycleMemoryCache();
		// This must run before adapter is set to null below, or the adapter's cached images would
		// not be freed.
		adapter.recycleImageCache();
		beans = null;
		adapter = null;
		// This requires the background to be a BitmapDrawable. The bitmap is taken before the
		// background is cleared, because afterwards the view no longer holds it.
		Bitmap bitmap = ((BitmapDrawable) findViewById(R.id.tview_tebiejiangli_bg).getBackground()).getBitmap();
		// The drawable is detached from the view and the background is set to none, so the view no
		// longer draws the bitmap that is recycled next.
		findViewById(R.id.tview_tebiejiangli_bg).getBackground().setCallback(null);
		findViewById(R.id.tview_tebiejiangli_bg).setBackgroundResource(0);
		if (bitmap!=null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		System.gc();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyAppliction.getInstance().removeActivity(this);
		recycleMemoryCache();
	}
}
