/*
 * Shows a grid of cup icons for a SparseArray of RewardBean, with a CheckBox in each cell. Each
 * bean's cupname is mapped by Tools.getCupIcon to a small drawable resource id, and the decoded
 * bitmaps are cached by that id, so cups with the same name share one Bitmap. Any checkbox change
 * calls OnCompleteListener.onComplete, without the position or the checked state.
 * recycleImageCache clears the data, recycles the bitmaps and nulls every field.
 */
package air.com.bobi.kidstar.adapter;

import air.com.bobi.kidstar.adapter.interfaces.ImageCache;
import air.com.bobi.kidstar.bean.RewardBean;
import air.com.bobi.kidstar.tools.Tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.bobi.kidstar.R;

public class CupAdapter extends BaseAdapter implements
		ImageCache<Integer, Bitmap> {
	/**
	 * Rows are read with get(position), which treats the position as a SparseArray key. Keys must
	 * therefore run from 0 to size-1, or the rows come back null.
	 */
	private SparseArray<RewardBean> rewardBeans;
	private Context context;
	/**
	 * Keyed by drawable resource id, not by position.
	 */
	private SparseArray<Bitmap> iconCache;

	public CupAdapter(SparseArray<RewardBean> rewardBeans, Context context) {
		this.rewardBeans = rewardBeans;
		this.context = context;
		iconCache = new SparseArray<Bitmap>();
	}

	@Override
	public int getCount() {
		return rewardBeans == null ? 0 : rewardBeans.size();
	}

	@Override
	public RewardBean getItem(int position) {
		// Returns null for a null array or an out-of-range position. Otherwise it looks up the
		// position as a key.
		return rewardBeans == null || position < 0
				|| position >= rewardBeans.size() ? null : rewardBeans
				.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder = null;
		// A new view is inflated only while context is non-null, since recycleImageCache sets
		// context to null.
		if (convertView == null && context != null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.gv_cup_iten, null);
			vHolder = new ViewHolder();
			vHolder.iv_cup = (ImageView) convertView.findViewById(R.id.iv_cup);
			vHolder.tb_check = (CheckBox) convertView.findViewById(R.id.tb_cup);
			// The listener is attached once, when the view is created, and stays with the view
			// while it is reused. The complete listener must be set before any box changes.
			vHolder.tb_check
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							mCompleteListener.onComplete();
						}
					});
			convertView.setTag(vHolder);
		}
		vHolder = (ViewHolder) convertView.getTag();
		// The resource id itself is the cache key. For example, two beans with the same cupname
		// give the same key and share one decoded bitmap.
		int key = Tools.getCupIcon(rewardBeans.get(position).cupname,
				Tools.CupIcon.small);
		if (getImageCache(key) == null || getImageCache(key).isRecycled()) {
			iconCache.put(key, BitmapFactory.decodeResource(
					context.getResources(), key));
		}
		vHolder.iv_cup.setImageBitmap(getImageCache(key));
		return convertView;
	}

	private class ViewHolder {
		ImageView iv_cup;
		CheckBox tb_check;
	}

	public interface OnCompleteListener {
		public void onComplete();
	}

	private OnCompleteListener mCompleteListener;

	public void setOnCompleteListener(OnCompleteListener mCompleteListener) {
		this.mCompleteListener = mCompleteListener;
	}

	@Override
	public Bitmap getImageCache(Integer key) {
		return iconCache.get(key);
	}

	@Override
	public void putImageCache(Integer key, Bitmap bitmap) {
		iconCache.put(key, bitmap);
	}

	@Override
	public void recycleImageCache() {
		// Empties the caller's SparseArray, recycles each cached bitmap not already recycled, and
		// then nulls the cache, listener, context and data.
		rewardBeans.clear();
		notifyDataSetChanged();
		for (int i = 0; i < iconCache.size(); i++) {
			if (iconCache.get(iconCache.keyAt(i)) != null
					&& !iconCache.get(iconCache.keyAt(i)).isRecycled()) {
				iconCache.get(iconCache.keyAt(i)).recycle();
			}
		}
		iconCache.clear();
		iconCache = null;
		mCompleteListener = null;
		context = null;
		rewardBeans = null;
	}
}
