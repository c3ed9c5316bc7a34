/*
 * Shows one list row per special reward for a single child: a date split into year, month and day,
 * the behaviour's name and icon, the reward content and a star count. getView looks up each row's
 * icon path in the local database through DbManager by child id and behaviour name, opens that
 * path from the app's assets, and keeps the decoded bitmaps in a HashMap through its own
 * ImageCache methods. recycleImageCache tears everything down, so it is meant as the last call on
 * the adapter.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bobi.kidstar.R;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 该类为 特殊奖励页面 listview的适配器
 */
public class SpecialRewardsAdapter extends BaseAdapter implements ImageCache<String, Bitmap>{
	/**
	 * Rows are read with get(position) while the count comes from size(), so keys are expected to
	 * run from 0 to size-1 for every row to be found.
	 */
	private SparseArray<RewardBean> beans;
	private Context context;
	private String childId;
	/**
	 * Decoded icons keyed by asset path; it grows with each distinct path and is only emptied by
	 * recycleImageCache.
	 */
	private Map<String, Bitmap> iconCache;
	
	public SpecialRewardsAdapter(Context context,SparseArray<RewardBean> beans,String childId) {
		this.context = context;
		this.beans = beans;
		this.childId = childId;
		iconCache = new HashMap<String, Bitmap>();
	}
	
	@Override
	public int getCount() {
		return beans.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.tebiejiangli_list, null);
			ViewHolder vHolder = new ViewHolder();
			vHolder.tv_year = (TextView)convertView.findViewById(R.id.tv_year_tebiejaingli);
			vHolder.tv_month = (TextView)convertView.findViewById(R.id.tv_month_tebiejiangli);
			vHolder.tv_day = (TextView)convertView.findViewById(R.id.tv_day_tebiejiangli);
			vHolder.iv_behaviour= (ImageView) convertView.findViewById(R.id.iv_behaviour);
			vHolder.tv_behaviour = (TextView)convertView.findViewById(R.id.tv_behaviour);
			vHolder.tv_ToWhere = (TextView)convertView.findViewById(R.id.go_to_where);
			vHolder.tv_starsNum = (TextView) convertView.findViewById(R.id.stars_num);
			convertView.setTag(vHolder);
		}
		ViewHolder vHolder = (ViewHolder) convertView.getTag();
		
		//根据行为名称和 childId 去本地数据库查询对应的图片url 然后读取图片
		String url = DbManager.getInstance().queryBehUrlByChildId(childId, beans.get(position).beh_name);
		// A bitmap is decoded again when none is cached for the path or the cached one was
		// recycled; if the asset can't be opened, nothing is stored and the row's icon is set to
		// null.
		if(getImageCache(url) == null || getImageCache(url).isRecycled()){
			try (InputStream in = context.getAssets().open(url)) {
				putImageCache(url , BitmapFactory.decodeStream(in));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		vHolder.iv_behaviour.setImageBitmap(getImageCache(url));
		long sum_star = DbManager.getInstance().queryStarSum(beans.get(position).beh_name,childId).longValue();
		vHolder.tv_behaviour.setText(beans.get(position).beh_name);
		vHolder.tv_ToWhere.setText(beans.get(position).rewardContent);
		vHolder.tv_starsNum.setText(beans.get(position).starnum);
		Calendar ca = Calendar.getInstance();
		// Timestamp.valueOf needs the yyyy-[m]m-[d]d hh:mm:ss[.f...] form and throws
		// IllegalArgumentException for anything else.
		Timestamp ts = Timestamp.valueOf(beans.get(position).time);
		ca.setTimeInMillis(ts.getTime());
		// Calendar.MONTH is zero-based, so +1 passes 1 to 12 to Tools.getMonth_a: a March time
		// reads as 2 and is passed as 3.
		String tMonth = Tools.getMonth_a(ca.get(Calendar.MONTH)+1);
		vHolder.tv_year.setText(String.valueOf(ca.get(Calendar.YEAR)));
		vHolder.tv_day.setText(String.valueOf(ca.get(Calendar.DAY_OF_MONTH)));
		vHolder.tv_month.setText(tMonth + context.getString(R.string.common_month));
		return convertView;
	}
	
	private class ViewHolder{
		TextView tv_year,tv_month,tv_day,tv_behaviour,tv_ToWhere,tv_starsNum;
		ImageView iv_behaviour;
	}
	
	
	/**
	 * 从缓存中获取图片
	 */
	@Override
	public Bitmap getImageCache(String key) {
		return iconCache.get(key);
	}

	/**
	 * 将图片放入缓存
	 */
	@Override
	public void putImageCache(String key, Bitmap object) {
		iconCache.put(key, object);
	}

	/**
	 * 回收缓存中的图片
	 */
	@Override
	public void recycleImageCache() {
		// The rows are emptied and the list notified while beans still exists, so the list redraws
		// with zero rows; once beans, iconCache and context are null, any later getCount or
		// getView would fail.
		beans.clear();
		notifyDataSetChanged();
		beans = null;
		for(String key : iconCache.keySet()){
			if(iconCache.get(key) != null && !iconCache.get(key).isRecycled()){
				iconCache.get(key).recycle();
			}
		}
		iconCache.clear();
		iconCache = null;
		childId = null;
		context = null;
		System.gc();
	}

}
