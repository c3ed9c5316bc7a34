/*
 * Lists history records, one row per SparseArray of RewardBean. Each row shows the year, month and
 * day from the first bean's time, that bean's rewardContent, and a nested GridView of cups. Each
 * row's GvCupAdapter is created once and kept by position, so scrolling back reuses its bitmap
 * cache. recycleImageCache tears down all nested adapters and then this adapter's own fields.
 */
package air.com.bobi.kidstar.adapter;

import air.com.bobi.kidstar.bean.RewardBean;
import air.com.bobi.kidstar.tools.Tools;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.bobi.kidstar.R;

import java.sql.Timestamp;
import java.util.Calendar;

public class HistoryRecordAdapter extends BaseAdapter{

	private Context context;
	/**
	 * Outer and inner keys are read as positions, and each row reads inner key 0, so every inner
	 * array must hold a key 0.
	 */
	private SparseArray<SparseArray<RewardBean>> rewardBeans;
	/**
	 * One GvCupAdapter per row position, kept across scrolling until recycleImageCache runs.
	 */
	private SparseArray<GvCupAdapter> adapterMap;
	private String childId;

	public HistoryRecordAdapter(Context context,
			SparseArray<SparseArray<RewardBean>> rewardBeans,String childId) {
		this.context = context;
		this.rewardBeans = rewardBeans;
		this.childId = childId;
		adapterMap = new SparseArray<GvCupAdapter>();
	}

	@Override
	public int getCount() {
		return rewardBeans.size();
	}

	@Override
	public SparseArray<RewardBean> getItem(int position) {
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
		if (convertView == null && context != null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.lishijilu_list_item, null);
			vHolder = new ViewHolder();
			vHolder.tv_year = (TextView) convertView
					.findViewById(R.id.tv_year);
			vHolder.tv_month = (TextView) convertView
					.findViewById(R.id.tv_month);
			vHolder.tv_day = (TextView) convertView
					.findViewById(R.id.tv_day);
			vHolder.tv_ToWhere = (TextView) convertView.findViewById(R.id.go_to_where);
			vHolder.gv_cup = (GridView) convertView.findViewById(R.id.lishijilu_gridview);
			convertView.setTag(vHolder);
		}
		vHolder = (ViewHolder) convertView.getTag();
		
		if(adapterMap.get(position) == null){
			// append is a SparseArray put that is fastest when the key is larger than all existing
			// keys, as it usually is when rows are first shown in order.
			adapterMap.append(position, new GvCupAdapter(context, rewardBeans.get(position),childId));
		}
		vHolder.gv_cup.setAdapter(adapterMap.get(position));
		
		Calendar calendar = Calendar.getInstance();
		// Timestamp.valueOf needs the JDBC text form yyyy-[m]m-[d]d hh:mm:ss[.f...] and throws
		// IllegalArgumentException otherwise. Only the first bean's time dates the row.
		Timestamp timestamp = Timestamp.valueOf(rewardBeans.get(position).get(0).time);
		calendar.setTimeInMillis(timestamp.getTime());
		
		// Calendar.MONTH counts from 0, so March gives 2, and 3 is what Tools.getMonth_a receives.
		int input = calendar.get(Calendar.MONTH)+1;
		String changeMonth = Tools.getMonth_a(input);

		vHolder.tv_year.setText(String.valueOf(calendar.get(Calendar.YEAR)));
		vHolder.tv_day.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
		vHolder.tv_month.setText(changeMonth + context.getString(R.string.common_month));
		vHolder.tv_ToWhere.setText(rewardBeans.get(position).get(0).rewardContent);
		
		return convertView;
	}

	private class ViewHolder {
		TextView tv_year;
		TextView tv_month;
		TextView tv_day;
		TextView tv_ToWhere;
		GridView gv_cup;
	}

	/**
	 * Clears the outer data and refreshes, then calls recycleImageCache on every nested adapter so
	 * each recycles its own bitmaps and list. Only after that are the map, data and context
	 * nulled.
	 */
	public void recycleImageCache(){
		rewardBeans.clear();
		notifyDataSetChanged();
		for(int i = 0,key; i < adapterMap.size(); i++){
			key = adapterMap.keyAt(i);
			adapterMap.get(key).recycleImageCache();
		}
		adapterMap.clear();
		adapterMap = null;
		rewardBeans = null;
		context = null;
		System.gc();
	}
}
