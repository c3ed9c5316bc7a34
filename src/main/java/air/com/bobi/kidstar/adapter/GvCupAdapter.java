/*
 * Fills one grid row of HistoryRecordAdapter with a plain ImageView per RewardBean. For each bean,
 * getView asks DbManager for the cup name that matches the child id and the bean's beh_name, maps
 * it to a small cup drawable id, and caches the decoded bitmap under that id. recycleImageCache
 * clears the data and recycles the bitmaps, and it is called by the owning adapter.
 */
package air.com.bobi.kidstar.adapter;

import air.com.bobi.kidstar.adapter.interfaces.ImageCache;
import air.com.bobi.kidstar.bean.RewardBean;
import air.com.bobi.kidstar.db.DbManager;
import air.com.bobi.kidstar.tools.Tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class GvCupAdapter extends BaseAdapter implements ImageCache<Integer, Bitmap>{

	private Context context;
	/**
	 * Read by position as SparseArray keys, so keys are expected to run from 0 to size-1.
	 */
	private SparseArray<RewardBean> list;
	private SparseArray<Bitmap> cupBitmaps;
	private String childId;

	public GvCupAdapter(Context context, SparseArray<RewardBean> list,String childId) {
		this.context = context;
		this.list = list;
		this.childId = childId;
		cupBitmaps = new SparseArray<Bitmap>();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 优化
		if (convertView == null) {
			// A bare ImageView without a layout, so each cell shows only the cup image.
			convertView = new ImageView(context);
		}
		// The database is queried on every getView call, even when the resulting icon is already
		// cached.
		String cupName = DbManager.getInstance().queryCupNameByBehNme(childId,list.get(position).beh_name);
		int cupIconId = Tools.getCupIcon(cupName,Tools.CupIcon.small);
		if (getImageCache(cupIconId) == null || getImageCache(cupIconId).isRecycled()) {
			putImageCache(cupIconId, BitmapFactory.decodeResource(
					context.getResources(), cupIconId));
		}
		
		((ImageView) convertView).setImageBitmap(getImageCache(cupIconId));

		return convertView;
	}

	@Override
	public Bitmap getImageCache(Integer key) {
		return cupBitmaps.get(key);
	}

	@Override
	public void putImageCache(Integer key, Bitmap bitmap) {
		cupBitmaps.put(key, bitmap);
	}

	@Override
	public void recycleImageCache() {
		// Clears the caller's array, recycles every cached bitmap not already recycled, then nulls
		// the list, cache and context.
		list.clear();
		notifyDataSetChanged();
		for (int i = 0, key; i < cupBitmaps.size(); i++) {
			key = cupBitmaps.keyAt(i);
			if (cupBitmaps.get(key) != null && !cupBitmaps.get(key).isRecycled()) {
				cupBitmaps.get(key).recycle();
			}
		}
		cupBitmaps.clear();
		list = null;
		cupBitmaps = null;
		context = null;
		
	}
}
