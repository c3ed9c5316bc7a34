/*
 * Pages a ViewPager through grid views held in a caller-owned sparse array: the count is the
 * array's size and page i is the grid under key i, so keys must run from 0 to size - 1.
 */
package air.com.bobi.kidstar.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.GridView;

/**
 * 行为图标的分页：第 i 页是 gridViews 里键为 i 的 GridView；gridViews 由调用方增删
 */
public class VpIconAdapter extends SimplePagerAdapter {
	private SparseArray<GridView> gridViews;

	public VpIconAdapter(Context context, SparseArray<GridView> gridViews) {
		// null is passed because getCount and getPage are overridden here and never read the list.
		super(null);
		this.gridViews = gridViews;
	}

	@Override
	public int getCount() {
		return gridViews.size();
	}

	@Override
	protected View getPage(int position) {
		return gridViews.get(position);
	}
}
