/*
 * Lists children by nickname with a round 150x150 avatar decoded from each child's icon file. When
 * the path is empty, the file is missing or decoding fails, a rounded default drawable is shown
 * instead. Decoded avatars are cached by file path, and the default image is cached under a fixed
 * key. recycleImageCache releases the bitmaps and nulls all fields, after which only getCount and
 * getItem stay usable, both returning empty results.
 */
package air.com.bobi.kidstar.adapter;

import air.com.bobi.kidstar.adapter.interfaces.ImageCache;
import air.com.bobi.kidstar.bean.ChildBean;
import air.com.bobi.kidstar.controller.utils.StringUtil;
import air.com.bobi.kidstar.tools.BitmapSizeHelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bobi.kidstar.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class LvChildIdAdapter extends BaseAdapter implements ImageCache<String, Bitmap>{

	private Map<String, Bitmap> iconCache;// 头像的缓存
	private SparseArray<ChildBean> childBeans;//孩子的数据集合
	private Context context;
	/**
	 * Cache key for the rounded default avatar, kept apart from the file-path keys.
	 */
	private String defaultKey = "-1";
	
	public LvChildIdAdapter(Context context,SparseArray<ChildBean> childBeans){
		this.context = context;
		this.childBeans = childBeans;
		iconCache = new HashMap<String, Bitmap>();
	}
	
	/**条目长度*/
	@Override
	public int getCount() {
		// Null-checked because recycleImageCache sets childBeans to null.
		return childBeans == null? 0 : childBeans.size();
	}
	
	@Override
	public ChildBean getItem(int position) {
		// Returns null when there is no data or the position is outside 0..size-1; inside that
		// range, the position is used as the SparseArray key.
		if(childBeans != null){
			if(position < 0 || position >= childBeans.size()){
				return null;
			}
		}else{
			return null;
		}
		return childBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflation happens only while a context is still held.
		if (convertView == null && context != null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.lv_child_item, null);
			Viewholder vholder = new Viewholder();
			vholder.iview_icon = (ImageView)convertView.findViewById(R.id.child_photo_imageview);
			vholder.tview_name = (TextView)convertView.findViewById(cn.smssdk.R.id.tv_name);
			convertView.setTag(vholder);
		}
		Viewholder vholder = (Viewholder)convertView.getTag();
		vholder.tview_name.setText(childBeans.get(position).childNickname);
		setBitmap(position, vholder.iview_icon);
		return convertView;
	}

	@Override
	public Bitmap getImageCache(String key) {
		return iconCache.get(key);
	}

	@Override
	public void putImageCache(String key, Bitmap object) {
		iconCache.put(key, object);
	}

	/**
	 * Clears and notifies only when there is data, recycles each live cached bitmap, then nulls
	 * every field and asks the VM to collect garbage.
	 */
	@Override
	public void recycleImageCache() {
		if(childBeans != null && childBeans.size()>0){
			childBeans.clear();
			notifyDataSetChanged();
		}
		childBeans = null;
		
		for (String key : iconCache.keySet()) {
			if(iconCache.get(key) != null && !iconCache.get(key).isRecycled()){
				iconCache.get(key).recycle();
			}
		}
		
		iconCache.clear();
		iconCache = null;
		context = null;
		defaultKey = null;
		
		System.gc();
	}
	
	/** 私有类*/
	private class Viewholder{
		private ImageView iview_icon;
		private TextView tview_name;
	}
	

	/**
	 * Picks the default avatar, a cached or freshly decoded file avatar, or the default again when
	 * decoding yields null.
	 */
	private void setBitmap(int position,ImageView iView) {
		String iconPath = childBeans.get(position).child_icon;
		// An empty path or a file that no longer exists goes straight to the default; the default
		// is rebuilt if it was never made or was recycled.
		if (StringUtil.isEmpty(iconPath) || !new File(iconPath).exists()) {
			if(getImageCache(defaultKey) == null || getImageCache(defaultKey).isRecycled()){
				putImageCache(defaultKey, BitmapSizeHelper.toRoundBitmap(BitmapSizeHelper.getBitmapFromResources(context.getResources(),
								R.drawable.data_particulars,
								150,
								150,
								BitmapSizeHelper.ScalingLogic.FIT)));
			}
			iView.setImageBitmap(getImageCache(defaultKey));
		}else{ // 如果传入的路径有，地址存在
			if(getImageCache(iconPath) == null || getImageCache(iconPath).isRecycled()){// 如果当前路径的图片缓存不存在
				// Decoded to fit 150x150 and then rounded. It is cached only when non-null, so a
				// failed decode is retried on the next bind.
				Bitmap bitmap = BitmapSizeHelper.getBitmapFromPath(iconPath, 150, 150,
								BitmapSizeHelper.ScalingLogic.FIT);
				bitmap = BitmapSizeHelper.toRoundBitmap(bitmap);//转换为圆形图片
				if (bitmap != null) {//如果已经解析出位图
					putImageCache(iconPath, bitmap);//添加到缓存中
					iView.setImageBitmap(bitmap);
				} else {//如果路径下无可用照片，使用默认图片代替
					if(getImageCache(defaultKey) == null){//如果默认路径图片不存在缓存中
						putImageCache(defaultKey, BitmapSizeHelper.toRoundBitmap(BitmapSizeHelper.getBitmapFromResources(context.getResources(),
										R.drawable.data_particulars,
										150,
										150,
										BitmapSizeHelper.ScalingLogic.FIT)));
					}
					iView.setImageBitmap(getImageCache(defaultKey));//使用默认路径下的图片
				}
			}else{
				iView.setImageBitmap(getImageCache(iconPath));
			}
		}
	}
}
