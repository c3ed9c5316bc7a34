/*
 * Lists a child's bindings, each a map whose name entry holds the class level "1", "2" or "3" and
 * whose account entry holds the bound account. Each level shows its own bitmap and label, decoded
 * once in the constructor and keyed by resource id. The unbind button starts an UnBindAsyncTask
 * for that row's account and level, using the child bean taken from the hosting
 * DataParticularsActivity. recycleImageCache releases bitmaps and references.
 */
package air.com.bobi.kidstar.adapter;

import air.com.bobi.kidstar.activity.DataParticularsActivity;
import air.com.bobi.kidstar.asynctask.UnBindAsyncTask;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bobi.kidstar.R;

import java.util.List;
import java.util.Map;

/**
 * 	绑定信息的 适配器
 */
public class Lv_BindingAdapter extends BaseAdapter{
	private List<Map<String, String>> list;
	private DataParticularsActivity activity;
	private SparseArray<Bitmap> bitmaps;
	
	public Lv_BindingAdapter(List<Map<String, String>> list,final DataParticularsActivity activity) {
		this.list = list;
		this.activity = activity;
		
		// The three level bitmaps are decoded up front so binding only looks them up by resource
		// id.
		bitmaps = new SparseArray<Bitmap>();
		bitmaps.append(R.drawable.small_class	, BitmapFactory.decodeResource(activity.getResources(), R.drawable.small_class));
		bitmaps.append(R.drawable.middle_class	, BitmapFactory.decodeResource(activity.getResources(), R.drawable.middle_class));
		bitmaps.append(R.drawable.big_class		, BitmapFactory.decodeResource(activity.getResources(), R.drawable.big_class));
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
		if(convertView == null){
			convertView = LayoutInflater.from(activity).inflate(R.layout.lv_binding_item, null);
			ViewHolder vHolder = new ViewHolder();
			vHolder.imageView =(ImageView)convertView.findViewById(R.id.iv);
			vHolder.textView = (TextView)convertView.findViewById(R.id.tv);
			vHolder.btn_unbound =(Button)convertView.findViewById(R.id.btn_unbound);
			// One listener is attached per inflated view; it reads the row from the button's tag
			// because the view is later reused for other rows.
			vHolder.btn_unbound.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The tag is the row index stored during binding; the name entry is parsed as
					// an int, so a non-numeric level throws here.
					int position = Integer.parseInt(v.getTag().toString());
					new UnBindAsyncTask(activity,activity.getChildBean(),list.get(position).get("account"),Integer.parseInt(list.get(position).get("name"))).execute();
				}
			});
			convertView.setTag(vHolder);
		}
		ViewHolder vHolder = (ViewHolder) convertView.getTag();
		// Level "1" is small, "2" is middle and "3" is big, each with its matching image and
		// string.
		if("1".equals(list.get(position).get("name")) ){
			vHolder.imageView.setImageBitmap(bitmaps.get(R.drawable.small_class));
			vHolder.textView.setText(activity.getString(R.string.childdetail_small_bobiquannao));
		}else if("2".equals(list.get(position).get("name")) ){
			vHolder.imageView.setImageBitmap(bitmaps.get(R.drawable.middle_class));
			vHolder.textView.setText(activity.getString(R.string.childdetail_middle_bobiquannao));
		}else if("3".equals(list.get(position).get("name")) ){
			vHolder.imageView.setImageBitmap(bitmaps.get(R.drawable.big_class));
			vHolder.textView.setText(activity.getString(R.string.childdetail_big_bobiquannao));
		}
		// Refreshed on every bind so the shared listener acts on the row currently shown.
		vHolder.btn_unbound.setTag(position);
		return convertView;
	}
	
	/**释放资源*/
	public void recycleImageCache(){
		// Clears the list and notifies first, then recycles each live bitmap and nulls all fields;
		// the adapter cannot bind rows afterwards.
		list.clear();
		notifyDataSetChanged();
		for(int i=0;i<bitmaps.size();i++){
			int key = bitmaps.keyAt(i);
			if(bitmaps.get(key) != null && !bitmaps.get(key).isRecycled()){
				bitmaps.get(key).recycle();
			}
		}
		
		list = null;
		activity =null;
		bitmaps.clear();
		bitmaps = null;
		
		System.gc();
	}
	
	private class ViewHolder{
		ImageView imageView;
		TextView textView;
		Button btn_unbound;
	}
}
