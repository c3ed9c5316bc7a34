/*
 * Shows one child's honor wall from the ChildBean passed in the "child" extra. That child's
 * behaviors are loaded from the database into a position-keyed SparseArray that backs the list
 * adapter, and the special-reward and cup buttons are wired to their own screens. onResume
 * re-reads the remaining cup count and enables or greys out both buttons from database queries. It
 * also draws the child's round head picture, decoding it only when no usable bitmap is held. A
 * behavior row opens its details only once its star total reaches 10, and onDestroy recycles the
 * adapter's images and the head bitmap before dropping every reference.
 */
package air.com.bobi.kidstar.activity;

import air.com.bobi.kidstar.MyAppliction;
import air.com.bobi.kidstar.adapter.HonorWallAdapter;
import air.com.bobi.kidstar.bean.BehaviorBean;
import air.com.bobi.kidstar.bean.ChildBean;
import air.com.bobi.kidstar.controller.utils.StringUtil;
import air.com.bobi.kidstar.controller.utils.ToastUtil;
import air.com.bobi.kidstar.db.DbManager;
import air.com.bobi.kidstar.tools.BitmapSizeHelper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bobi.kidstar.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;

//荣誉墙
public class HonorWallActivity extends BaseActivity{

	private String childId;//孩子ID
	private HonorWallAdapter honorWallAdapter;
	/**
	 * Keys are list positions, so the item click listener can look up the tapped behavior directly
	 * by its ListView position.
	 */
	private SparseArray<BehaviorBean> behaviorBeans = new SparseArray<BehaviorBean>();
	private ChildBean childBean;
	private Bitmap headBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wall_of_fame);
		MyAppliction.getInstance().addActivity(this);
		initLayout();
	}

	@Override
	public void initTitleLayout() {
		super.initTitleLayout();
		TextView tv_title_save = (TextView) findViewById(R.id.tv_title_save);
		TextView tv_title = (TextView) findViewById(R.id.tv_top_title);
		ImageView iv_setting = (ImageView) findViewById(R.id.iv_setting);
		tv_title.setText(getString(R.string.title_honorwall));
		tv_title_save.setVisibility(View.GONE);
		iv_setting.setVisibility(View.GONE);
	}

	@Override
	public void initLayout() {
		super.initLayout();
		initTitleLayout();
		//特别奖励
		TextView tv_tebiejiangli = (TextView) findViewById(R.id.tv_tebiejiangli);
		//奖杯
		TextView tv_jiangbei = (TextView) findViewById(R.id.tv_jiangbei);
		TextView tv_child_name = (TextView) findViewById(R.id.tv_child_name);
		// Starting this screen requires a serialized ChildBean under "child", because its fields
		// are read right away and kept for every later query.
		childBean = (ChildBean) getIntent().getSerializableExtra("child");
		childId = childBean.childId;
		String childName = childBean.childNickname;
		tv_child_name.setText(childName);
		ListView wallOfFameList = (ListView) findViewById(R.id.wall_of_fame_list);
		// Cleared before refilling so a repeated call does not leave behaviors from an earlier
		// load under the same keys.
		behaviorBeans.clear();
		List<BehaviorBean> list = DbManager.getInstance().queryBehaviorByIsUse(-1, childId);
		// Keys follow the query order, so three rows become keys 0, 1 and 2, matching the adapter
		// positions.
		for(int i=0;i<list.size();i++){
			behaviorBeans.append(i, list.get(i));
		}
		honorWallAdapter = new HonorWallAdapter(this, behaviorBeans,childId);
		wallOfFameList.setAdapter(honorWallAdapter);
		tv_tebiejiangli.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), SpecialRewardsActivity.class);
				intent.putExtra("childId", childId);
				startActivity(intent);
			}
		});
		tv_jiangbei.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(),CupActivity.class);
				intent.putExtra("childId", childId);
				startActivity(intent);
			}
		});
		wallOfFameList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Stars are summed by this screen's childId, while the cup count below uses the
				// behavior's own childId. For example, 9 stars only shows the no-cup toast, and 10
				// stars opens HonorDetailsActivity with the behavior, the nickname and the cup
				// count.
				if(DbManager.getInstance().queryStarSum(behaviorBeans.get(position).behName, childId)<10){
					ToastUtil.showMsg(getString(R.string.honorwall_nocup));
				}else{
					long cupnum = DbManager.getInstance().queryCupByBehname(behaviorBeans.get(position).behName, behaviorBeans.get(position).childId);
					Intent intent = new Intent(HonorWallActivity.this,HonorDetailsActivity.class);
					intent.putExtra("behavior", behaviorBeans.get(position));
					intent.putExtra("childName", childBean.childNickname);
					intent.putExtra("cupNum", cupnum);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		//奖杯余数
		int num = DbManager.getInstance().queryCupNum(childId);
		// Done in onResume rather than onCreate, so counts and button states are refreshed after
		// returning from the reward, cup or detail screens.
		TextView tv_shengyushu = (TextView) findViewById(R.id.tv_shengyushu);
		tv_shengyushu.setText(num+"");
		
		//特别奖励，无记录：灰色不可点击，有记录：橙色可点击
		TextView tv_tebiejiangli = (TextView) findViewById(R.id.tv_tebiejiangli);
		//奖杯，无奖杯：灰色不可点击，有奖杯：蓝色可点击
		TextView tv_jiangbei = (TextView) findViewById(R.id.tv_jiangbei);
		// A disabled view does not deliver clicks, so the listener set in initLayout only fires
		// once at least one reward row exists.
		if(DbManager.getInstance().queryReward(childId, "1").size()==0){
			tv_tebiejiangli.setBackgroundResource(R.drawable.tv_wall_fame_gray_bg);
			tv_tebiejiangli.setEnabled(false);
		}else{
			tv_tebiejiangli.setBackgroundResource(R.drawable.tv_wall_fame_orange_bg);
			tv_tebiejiangli.setEnabled(true);
		}
		if(DbManager.getInstance().queryAllCupNum(childId)==0){
			tv_jiangbei.setBackgroundResource(R.drawable.tv_wall_fame_gray_bg);
			tv_jiangbei.setEnabled(false);
		}else{
			tv_jiangbei.setBackgroundResource(R.drawable.tv_wall_fame_blue_bg);
			tv_jiangbei.setEnabled(true);
		}
		ImageView iv_childhair = (ImageView) findViewById(R.id.iv_child_hair);
		if(!StringUtil.isEmpty(childBean.child_icon)){
			File file = new File(childBean.child_icon);
			if(file.exists()){
				// The head picture is decoded at 150x150 with FIT scaling and then made round,
				// only when no live bitmap is held; later resumes reuse it.
				if(headBitmap == null || headBitmap.isRecycled()){
					headBitmap = BitmapSizeHelper.toRoundBitmap(BitmapSizeHelper.getBitmapFromPath(childBean.child_icon, 150, 150, BitmapSizeHelper.ScalingLogic.FIT));
				}
				iv_childhair.setImageBitmap(headBitmap);
			}
		}
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onTitleLeft(View v) {
		finish();
		overridePendingTransition(R.anim.activity_left_in, R.anim.activity_right_out);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyAppliction.getInstance().removeActivity(this);
		// Must stay last, because recycleMemoryCache nulls the fields that the earlier lifecycle
		// code reads.
		recycleMemoryCache();
	}

	@Override
	public void recycleMemoryCache() {
		super.recycleMemoryCache();
		// The adapter field is dereferenced without a check, so this must run only once, after
		// initLayout has created it.
		honorWallAdapter.recycleImageCache();
		if(headBitmap !=null && !headBitmap.isRecycled()){
			headBitmap.recycle();
		}
		headBitmap = null;
		honorWallAdapter = null;
		behaviorBeans = null;
		childBean = null;
		childId = null;
		System.gc();
	}
	
}
