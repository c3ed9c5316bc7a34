/*
 * Shows each Info as a "name:" label and a value, one grid cell per item. The value gets the count
 * suffix common_ci when the name equals the competence_chuangyi string, and "%" otherwise.
 */
package air.com.bobi.kidstar.adapter;

import air.com.bobi.kidstar.bean.Info;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bobi.kidstar.R;

import java.util.List;

/**
 * 孩子的学习力统计
 *
 */
public class GvTranscriptAdapter extends BaseAdapter{
    
	private Context context;
	private List<Info> list;
	
	public GvTranscriptAdapter(Context context, List<Info> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the Info.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 优化
		if (convertView == null) {
			// No ViewHolder here, so both TextViews are looked up again on every call.
			convertView = LayoutInflater.from(context).inflate(R.layout.gv_transcript, null);
		} 
		
		TextView tv_name = (TextView) convertView.findViewById(R.id.tv_study_name);
		TextView tv_num = (TextView) convertView.findViewById(R.id.tv_study_num);
		tv_name.setText(list.get(position).name + ":");
		// The name is compared with the localized resource string, so it must hold that exact
		// text. For example, a value of 3 shows as 3 followed by common_ci, and a value of 80 for
		// any other name shows "80%".
		if (list.get(position).name.equals(context.getString(R.string.competence_chuangyi))) {
			tv_num.setText(String.valueOf(list.get(position).value) + context.getString(R.string.common_ci));
		} else {
			tv_num.setText(String.valueOf(list.get(position).value) + "%");
		}
		
		return convertView;
	}
}
