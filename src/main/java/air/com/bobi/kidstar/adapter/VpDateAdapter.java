/*
 * Pages a ViewPager through weeks of good-behaviour stars: position 0 is the earliest week and the
 * last position is the week ending today. Only three page views exist; the page at distance index
 * from the last uses view index % 3, its tag holds the position it shows, and that position is the
 * page key, so destroyItem and isViewFromObject compare tags. bindPage fills a view with seven day
 * stamps and gives them to its list's LvAddStarAdapter. Call reset before notifyDataSetChanged to
 * pick up a new child or day, and recycleImageCache to free the shared icons.
 */
package air.com.bobi.kidstar.adapter;

import air.com.bobi.kidstar.MyAppliction;
import air.com.bobi.kidstar.bean.BehaviorBean;
import air.com.bobi.kidstar.bean.ChildBean;
import air.com.bobi.kidstar.controller.utils.SharedPreferencesUtil;
import air.com.bobi.kidstar.fragment.GoodBehaviourFragment;
import air.com.bobi.kidstar.tools.Tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bobi.kidstar.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 好行为的日期分页：每页 7 天，最后一页是到今天为止的 7 天，往前翻一页早 7 天。
 * 只有 3 个页面 View 轮流使用：离最后一页 index 页的页面用 views.get(index % 3)。
 */
public class VpDateAdapter extends PagerAdapter {
	/** 页数：最多往前翻十年 */
	public static int maxPagerSize = 52 * 10;
	/** 最近创建的 adapter 的 3 个页面 View */
	public static List<View> views = new ArrayList<View>();

	/**
	 * The three page views, inflated once in the constructor and reused for every position.
	 */
	private List<View> pageViews = new ArrayList<View>();
	private List<BehaviorBean> behaviorBeans;
	private GoodBehaviourFragment fragment;
	private Context context;
	private ChildBean childBean;
	private Date today;
	/** 行为图标，3 页的 LvAddStarAdapter 共用 */
	private Map<String, Bitmap> behaviourIconCache = new HashMap<String, Bitmap>();

	public VpDateAdapter(List<BehaviorBean> behaviorBeans, GoodBehaviourFragment fragment, ViewPager viewPager) {
		this.behaviorBeans = behaviorBeans;
		this.fragment = fragment;
		this.context = fragment.getActivity();
		reset();
		// With the pager's default offscreen limit of one, the current page and its two neighbours
		// get three different index % 3 values, so three views suffice.
		for (int i = 0; i < 3; i++) {
			View view = LayoutInflater.from(context).inflate(R.layout.vp_date_page, viewPager, false);
			ListView listView = (ListView) view.findViewById(R.id.lv_goodBehavior);
			// 停止滚动时记下位置，换页时 GoodBehaviourFragment 用 "p"/"y" 让 3 页停在同一处
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					if (scrollState == SCROLL_STATE_IDLE) {
						View first = view.getChildAt(0);
						// "p" is the first visible row and "y" that row's top offset in pixels; an
						// empty list stores 0.
						SharedPreferencesUtil.putInt("p", view.getFirstVisiblePosition());
						SharedPreferencesUtil.putInt("y", first == null ? 0 : first.getTop());
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				}
			});
			pageViews.add(view);
		}
		// The static list is replaced so code outside reaches the pages of the newest adapter.
		views = pageViews;
	}

	/**
	 * 重新取当前孩子和今天的日期；之后 notifyDataSetChanged 会让每页按新数据重建
	 */
	public void reset() {
		childBean = MyAppliction.getInstance().getChildBean();
		// today is fixed here, so all pages count back from the same day; passing midnight does
		// not shift them until the next reset.
		today = new Date();
	}

	@Override
	public int getCount() {
		return maxPagerSize;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// maxPagerSize is 520, so position 519 is index 0 and takes view 0, 518 takes view 1, 517
		// view 2, and 516 view 0 again.
		View view = pageViews.get((maxPagerSize - 1 - position) % 3);
		// 同一个 View 可能还挂在 3 页之外的旧位置上，先取下
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		// The tag ties the view to the key returned below, as the same view serves many positions.
		view.setTag(position);
		bindPage(view, maxPagerSize - 1 - position);
		container.addView(view);
		return position;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = pageViews.get((maxPagerSize - 1 - position) % 3);
		// 已经换给别的页时不能取下
		if (object.equals(view.getTag())) {
			container.removeView(view);
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return object.equals(view.getTag());
	}

	/**
	 * 数据变了就每页重建
	 */
	@Override
	public int getItemPosition(Object object) {
		// Makes the pager destroy and rebuild every page on notifyDataSetChanged, so each is
		// rebound with the current child and today.
		return POSITION_NONE;
	}

	/**
	 * 填入离最后一页 index 页的 7 天：键 0 是这页最晚的一天，键 6 最早
	 */
	private void bindPage(View view, int index) {
		SparseArray<Long> timestamps = new SparseArray<Long>();
		for (int k = 0; k < 7; k++) {
			// Offsets are in days: for index 2, key 0 is 14 days back and key 6 is 20 days back.
			timestamps.put(k, Tools.getCalculateDate(today, -(7 * index + k)));
		}

		((TextView) view.findViewById(R.id.vp_date_page_month)).setText(Tools.getMonth(timestamps.get(0)));
		LinearLayout days = (LinearLayout) view.findViewById(R.id.vp_date_page_days);
		for (int i = 0; i < 7; i++) {
			// Columns run from the earliest day at the left (key 6) to the latest (key 0); the
			// month label above follows the latest day.
			long time = timestamps.get(6 - i);
			((TextView) days.getChildAt(i)).setText(Tools.getWeek(time) + "\n" + Tools.getDay(time));
		}

		ListView listView = (ListView) view.findViewById(R.id.lv_goodBehavior);
		// The list adapter is created on the first bind and reused later, with the timestamps and
		// child swapped in.
		LvAddStarAdapter adapter = (LvAddStarAdapter) listView.getAdapter();
		if (adapter == null) {
			// All three list adapters get the same icon cache, so an icon is decoded once for all
			// pages.
			listView.setAdapter(new LvAddStarAdapter(context, childBean, behaviorBeans, timestamps, fragment, behaviourIconCache));
		} else {
			adapter.setTimestamps(timestamps);
			adapter.setChildBean(childBean);
			adapter.notifyDataSetChanged();
			// 页面此时已取下，列表不听数据变化：自己要求重新布局，否则新增或删除的行不显示
			listView.requestLayout();
		}
	}

	/**
	 * 回收行为图标
	 */
	public void recycleImageCache() {
		// Bitmaps already recycled are skipped, and clearing the map keeps recycled ones from
		// being handed out again.
		for (Bitmap bitmap : behaviourIconCache.values()) {
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		behaviourIconCache.clear();
	}
}
