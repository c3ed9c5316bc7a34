/*
 * Feeds one page of a paged grid of behaviour icons: the constructor copies at most 15 entries of
 * the full list for its page, and getView shows each entry's name and an icon decoded from the
 * assets path in behurl. The name colour marks state: red for entries whose isUse is 1, black_dark
 * otherwise, and bluefont for the entry whose behName matches the one set through setCurrentbeh,
 * which wins over the other two. Decoded icons sit in an LruCache behind the ImageCache methods,
 * and recycleImageCache frees them and drops every reference, after which the adapter can't serve
 * rows.
 */
package air.com.bobi.kidstar.adapter;

import air.com.bobi.kidstar.adapter.interfaces.ImageCache;
import air.com.bobi.kidstar.bean.BehaviorDictionaryBean;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bobi.kidstar.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VpIconItemAdapter extends BaseAdapter implements ImageCache<String, Bitmap>{
	private Context mContext;
	/**
	 * Kept for callers through getPage and setPage; changing it doesn't reslice the items, which
	 * are fixed at construction.
	 */
	private int page;
	private List<BehaviorDictionaryBean> behaviorDictionaryBeans;
	private LruCache<String, Bitmap> imageCache;
	private String currentbeh;

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	
	public VpIconItemAdapter(Context context, List<BehaviorDictionaryBean> list, int page){
		this.mContext = context;
		this.page = page;
		behaviorDictionaryBeans = new ArrayList<BehaviorDictionaryBean>();
		// 每页最多取15个行为
		for(int i=15*page;i<list.size() && i<(15*page+15); i++){
			behaviorDictionaryBeans.add(list.get(i));
		}
		// Without a sizeOf override, LruCache counts entries, so it holds up to 15 bitmaps, one
		// page's worth; an evicted bitmap is dropped from the cache, not recycled.
		imageCache = new LruCache<String, Bitmap>(15);
	}

	@Override
	public int getCount() {
		return behaviorDictionaryBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return behaviorDictionaryBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder = null;
		if(convertView == null){
			vHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.viewpager_item, parent, false);
			vHolder.appicon = (ImageView)convertView.findViewById(R.id.ivAppIcon);
			vHolder.appname = (TextView)convertView.findViewById(R.id.tvAppName);
			vHolder.iv_dot = (ImageView)convertView.findViewById(R.id.iv_dot);
			convertView.setTag(vHolder);			
		}
				
		vHolder = (ViewHolder)convertView.getTag();
		String iconKey = behaviorDictionaryBeans.get(position).behurl;
		// The dot is hidden on every row, reused ones included.
		vHolder.iv_dot.setVisibility(View.GONE);
		if(getImageCache(iconKey) == null || getImageCache(iconKey).isRecycled()){
			Bitmap bitmap = null;
			try (InputStream in = mContext.getAssets().open(iconKey)) {
				bitmap = BitmapFactory.decodeStream(in);
			} catch (IOException e) {
				e.printStackTrace();
			}
			putImageCache(iconKey, bitmap);
		}
		vHolder.appicon.setImageBitmap(getImageCache(iconKey));
		if(behaviorDictionaryBeans.get(position).isUse == 1)
			vHolder.appname.setTextColor(mContext.getResources().getColor(R.color.red));
		else // the layout's colour, for a reused row
			vHolder.appname.setTextColor(mContext.getResources().getColor(R.color.black_dark));
		if(currentbeh != null && currentbeh.equals(behaviorDictionaryBeans.get(position).behName)){
			vHolder.appname.setTextColor(mContext.getResources().getColor(R.color.bluefont));
		}
		vHolder.appname.setText(behaviorDictionaryBeans.get(position).behName);
		// Stores the row position on the icon view, replacing the tag left by an earlier use of a
		// reused row.
		vHolder.appicon.setTag(position);
		return convertView;
	}
	
	public void setCurrentbeh(String currentbeh){
		this.currentbeh=currentbeh;
	}
		
	private class ViewHolder{
		public ImageView appicon;
		public ImageView iv_dot;
		public TextView appname;
	}

	/**
	 * 从缓存中获取图片
	 */
	@Override
	public Bitmap getImageCache(String key) {
		return imageCache.get(key);
	}

	/**
	 * 将图片放入缓存
	 */
	@Override
	public void putImageCache(String key, Bitmap object) {
		// The first bitmap stored under a key is kept; later puts for that key are ignored. A null
		// bitmap (an icon that can't be opened) is not stored: LruCache takes no null.
		if(object != null && imageCache.get(key) == null){
			imageCache.put(key, object);
		}
	}

	/**
	 * 回收缓存中的图片
	 */
	@Override
	public void recycleImageCache() {
		// snapshot returns a copy of the entries, so clearing map leaves the cache itself
		// untouched; evictAll is what empties it.
		Map<String, Bitmap> map = imageCache.snapshot();
		for(String key : map.keySet()){
			if(map.get(key) != null && !map.get(key).isRecycled()){
				map.get(key).recycle();
			}
		}
			
		map.clear();
		imageCache.evictAll();
		imageCache = null;
		mContext = null;
		behaviorDictionaryBeans.clear();
		behaviorDictionaryBeans = null;
		currentbeh = null;
	}

}
