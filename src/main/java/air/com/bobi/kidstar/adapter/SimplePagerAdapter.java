/*
 * PagerAdapter whose pages are ready-made views, each view being its own page key: instantiateItem
 * adds it to the container and destroyItem removes it. Subclasses change where pages come from by
 * overriding getCount and getPage.
 */
package air.com.bobi.kidstar.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 每页就是列表里的一个 View 的 PagerAdapter
 */
public class SimplePagerAdapter extends PagerAdapter {
	private List<View> views;

	public SimplePagerAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	/**
	 * 第 position 页的 View
	 */
	protected View getPage(int position) {
		return views.get(position);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// getPage is the hook subclasses override; the returned view must not already have a
		// parent, or addView throws.
		View view = getPage(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Holds because instantiateItem returns the view itself as the key.
		return view == object;
	}

	/**
	 * 页面来自可变的列表，notifyDataSetChanged 时全部重新取
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
