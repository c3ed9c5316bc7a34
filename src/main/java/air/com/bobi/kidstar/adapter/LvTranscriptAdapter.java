/*
 * Shows a report list of named entries. The int flag chosen at construction picks the layout for
 * every row: 1 adds a coloured progress bar and a percent label, and any other value shows the
 * name alone. Since one flag serves the whole adapter, recycled views always carry the holder
 * fields that layout needs. recycleMemoryCache empties the list and drops all references.
 */
package air.com.bobi.kidstar.adapter;

import air.com.bobi.kidstar.bean.Info;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bobi.kidstar.R;

import java.util.List;

/**
 * 
 * 作用：成绩表
 */
public class LvTranscriptAdapter extends BaseAdapter {
	
	private Context context;// 上下文对象
	private List<Info> list;// 百分百类型的集合
	private Drawable[] drawables;
	/**
	 * Fixed for the adapter's life; getView reads pb and tv_baifenbi only when it is 1, since only
	 * that layout fills them.
	 */
	private int flag;//为1时显示百分比进度条
	
	public LvTranscriptAdapter(Context context, List<Info> list ,int flag){
		this.context  = context;
		this.list = list;
		this.flag = flag;
		// The four bar backgrounds are loaded once and used as templates; getView gives each bar a
		// fresh copy.
		drawables = new Drawable[4];
		drawables[0] = context.getResources().getDrawable(R.drawable.pb_bg_pink);//粉红色
		drawables[1] = context.getResources().getDrawable(R.drawable.pb_bg_green);//绿色
		drawables[2] = context.getResources().getDrawable(R.drawable.pb_bg_yellow);//黄色
		drawables[3] = context.getResources().getDrawable(R.drawable.pb_bg_blue);//蓝色
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the Info item.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder;
		if(convertView == null){
			if(flag == 1){
				convertView = LayoutInflater.from(context).inflate(R.layout.transcript_list, null);
				vHolder = new ViewHolder();
				vHolder.tv_name =(TextView) convertView.findViewById(R.id.stytle_name);
				vHolder.pb =(ProgressBar)convertView.findViewById(R.id.progressBar);
				vHolder.tv_baifenbi =(TextView)convertView.findViewById(R.id.tv_baifenbi);
				convertView.setTag(vHolder);
			}else{
				convertView = LayoutInflater.from(context).inflate(R.layout.transcript_list_null, null);
				vHolder = new ViewHolder();
				vHolder.tv_name = (TextView) convertView.findViewById(R.id.stytle_name);
				convertView.setTag(vHolder);
			}
		}
		vHolder = (ViewHolder) convertView.getTag();
		vHolder.tv_name =(TextView) convertView.findViewById(R.id.stytle_name);
		vHolder.tv_name.setText(list.get(position).name);
		// Positions 0, 1 and 2 get pink, green and yellow, and every later row gets blue. The
		// value sets both the progress and the label, so 75 shows as 75%.
		if(flag == 1){
			// Each bar gets its own copy: the progress is the drawable's level, which a shared
			// instance would carry from one bar to the others.
			if (position == 0) {
				vHolder.pb.setProgressDrawable(drawables[0].getConstantState().newDrawable());
			} else if (position == 1) {
				vHolder.pb.setProgressDrawable(drawables[1].getConstantState().newDrawable());
			} else if(position == 2){
				vHolder.pb.setProgressDrawable(drawables[2].getConstantState().newDrawable());
			}else{
				vHolder.pb.setProgressDrawable(drawables[3].getConstantState().newDrawable());
			}
			vHolder.pb.setProgress(list.get(position).value);
			vHolder.tv_baifenbi.setText(list.get(position).value+"%");
		}
			
		return convertView;
	}
	
	/**释放资源*/
	public void recycleMemoryCache() {
		// Clears the caller's list and notifies before dropping references, so the list shows no
		// rows; afterwards getCount can no longer be called.
		list.clear();
		notifyDataSetChanged();
		list = null;
		
		for(int i=0;i<drawables.length;i++){
			drawables[i] = null;
		}
		drawables = null;
		context = null;
		System.gc();
	}
	
	/** 优化listview的内存*/
	private class ViewHolder{
		TextView tv_name,tv_baifenbi;//名称，百分比
		ProgressBar pb;//百分比的条形图 
	}
}
