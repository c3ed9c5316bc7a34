/*
 * Shows seven reward suggestion images that a background task decodes. initLayout creates the
 * imageCache map and hands it, with the handler, to RewardSuggestDecodeImageAsyncTask. The handler
 * gets messages whose arg1 is a drawable resource id, looks the bitmap up under that id as a
 * string, and sets it on the matching ImageView. onDestroy cancels the task if it is still pending
 * or running, then recycleMemoryCache recycles the cached bitmaps and nulls the map, which makes
 * the handler drop late messages.
 */
package air.com.bobi.kidstar.activity;

import air.com.bobi.kidstar.MyAppliction;
import air.com.bobi.kidstar.asynctask.RewardSuggestDecodeImageAsyncTask;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bobi.kidstar.R;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 奖励建议界面
 */
public class RewardsSuggestActivity extends BaseActivity {

	/**
	 * Seven slots filled in initLayout; slot order matches the handler's switch cases, watch_book
	 * to slot 0 through visit_museum to slot 6.
	 */
	private ImageView iViews[];
	
	/**
	 * Kept so onDestroy can cancel the task while it is still working.
	 */
	private RewardSuggestDecodeImageAsyncTask dImageAsyncTask;
	/**
	 * Shared with the async task; keys are String.valueOf(resource id).
	 */
	private Map<String, Bitmap> imageCache;
	
	/**
	 * Created with the no-argument constructor on the thread that builds the activity, so
	 * handleMessage runs on the main thread, where the views may be touched.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A message that comes after onDestroy (imageCache nulled by recycleMemoryCache) is
			// dropped.
			if (imageCache == null) {
				return;
			}
			// arg1 picks both the slot and the cache key; for example, arg1 equal to
			// R.drawable.see_move reads the key String.valueOf(R.drawable.see_move) into
			// iViews[4]. An arg1 not in the list is ignored.
			switch (msg.arg1) {
			case R.drawable.watch_book:
					iViews[0].setImageBitmap(imageCache.get(String.valueOf(msg.arg1)));
				break;
			case R.drawable.another_story_before_sleep:
					iViews[1].setImageBitmap(imageCache.get(String.valueOf(msg.arg1)));
				break;
			case R.drawable.a_new_stationery:
					iViews[2].setImageBitmap(imageCache.get(String.valueOf(msg.arg1)));
				break;
			case R.drawable.watch_more_tv:
					iViews[3].setImageBitmap(imageCache.get(String.valueOf(msg.arg1)));
				break;
			case R.drawable.see_move:
					iViews[4].setImageBitmap(imageCache.get(String.valueOf(msg.arg1)));
				break;
			case R.drawable.buy_sport_equipment:
					iViews[5].setImageBitmap(imageCache.get(String.valueOf(msg.arg1)));
				break;
			case R.drawable.visit_museum:
					iViews[6].setImageBitmap(imageCache.get(String.valueOf(msg.arg1)));
				break;
			}
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rewards_suggest);
		MyAppliction.getInstance().addActivity(this);
		initLayout();
	}

	@Override
	public void initTitleLayout() {
		super.initTitleLayout();
		findViewById(R.id.tv_title_save).setVisibility(View.GONE);
		findViewById(R.id.iv_setting).setVisibility(View.GONE);
		TextView tv = (TextView) findViewById(R.id.tv_top_title);
		tv.setText(getString(R.string.title_rewardssuggest));
	}
	
	@Override
	public void initLayout() {
		super.initLayout();
		initTitleLayout();
		// The map and the views must exist before the task starts, because the task and the
		// handler both use them.
		imageCache = new HashMap<String, Bitmap>();
		iViews = new ImageView[7];
		iViews[0] = (ImageView) findViewById(R.id.rewards_suggest_iview_1);
		iViews[1] = (ImageView) findViewById(R.id.rewards_suggest_iview_2);
		iViews[2] = (ImageView) findViewById(R.id.rewards_suggest_iview_3);
		iViews[3] = (ImageView) findViewById(R.id.rewards_suggest_iview_4);
		iViews[4] = (ImageView) findViewById(R.id.rewards_suggest_iview_5);
		iViews[5] = (ImageView) findViewById(R.id.rewards_suggest_iview_6);
		iViews[6] = (ImageView) findViewById(R.id.rewards_suggest_iview_7);
		
		dImageAsyncTask = new RewardSuggestDecodeImageAsyncTask(this, handler, imageCache);
		dImageAsyncTask.execute();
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
		this.finish();
		RewardsSuggestActivity.this.overridePendingTransition(
				R.anim.activity_left_in, R.anim.activity_right_out);
	}

	@Override
	public void recycleMemoryCache() {
		super.recycleMemoryCache();
		for (int i = 0; i < iViews.length; i++) {
			iViews[i].setImageBitmap(null);
		}
		// Only the values are recycled while iterating; the map is cleared after the loop, so it
		// is not changed during iteration.
		for (String key : imageCache.keySet()) {
			if (imageCache.get(key)!=null&&!imageCache.get(key).isRecycled()) {
				imageCache.get(key).recycle();
			}
		}
		imageCache.clear();
		imageCache = null;
		System.gc();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyAppliction.getInstance().removeActivity(this);
		if (dImageAsyncTask!=null) {
			// The task is cancelled only while it is pending or running; cancel(true) may also
			// interrupt a decode in progress.
			if (AsyncTask.Status.RUNNING.equals(dImageAsyncTask.getStatus())||AsyncTask.Status.PENDING.equals(dImageAsyncTask.getStatus())) {
				dImageAsyncTask.cancel(true);
			}
			dImageAsyncTask=null;
		}
		// Recycling comes after cancelling, which lowers the chance that the task adds bitmaps to
		// a map that is being freed.
		recycleMemoryCache();
	}
}
