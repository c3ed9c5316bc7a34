/*
 * Builds the honor-wall list rows: for each behavior bean it shows the behavior name and icon, a
 * star count, ten star slots and a cup image with its count. Star and cup totals are read from
 * DbManager on every bind. getView decodes bitmaps lazily into two maps that persist across binds:
 * behavior icons keyed by asset path, and cup images keyed by resource id. recycleImageCache tears
 * everything down and must be the last call made on the adapter.
 */
package air.com.bobi.kidstar.adapter;

import air.com.bobi.kidstar.adapter.interfaces.ImageCache;
import air.com.bobi.kidstar.bean.BehaviorBean;
import air.com.bobi.kidstar.db.DbManager;
import air.com.bobi.kidstar.tools.Tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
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
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 作用：荣誉墙的适配器
 */
public class HonorWallAdapter extends BaseAdapter implements ImageCache<String, Bitmap>{
	
	private Context context;// 上下文对象
	private SparseArray<BehaviorBean> behaviorBeans;// 行为集合
	/**
	 * Keyed by the asset path in each bean's behurl; filled lazily by getView and emptied only by
	 * recycleImageCache.
	 */
	private Map<String,Bitmap> imageCache;//缓存数据图片
	/**
	 * Keyed by the drawable resource id from Tools.getCupIcon, so rows showing the same cup image
	 * share one decoded bitmap.
	 */
	private SparseArray<Bitmap> cupImageCache;//杯子奖杯的资源文件缓存集合
	private String childId;//孩子的id值
	
	/**
	 * The bean array is held as given, not copied, so recycleImageCache clears the caller's own
	 * collection.
	 */
	public HonorWallAdapter(Context context, SparseArray<BehaviorBean> beans ,String childId){
		this.context  = context;
		this.behaviorBeans = beans;
		this.childId = childId;
		imageCache = new HashMap<String, Bitmap>();
		cupImageCache = new SparseArray<Bitmap>();
	}

	/** 返回行为集合的长度*/
	@Override
	public int getCount() {
		return behaviorBeans.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the bean.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Views and their holder are built only for fresh rows; recycled rows reuse the holder
		// stored in the tag.
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.wall_of_fame_list, null);
			ViewHolder vHolder = new ViewHolder();
			vHolder.iv_behaviour =(ImageView) convertView.findViewById(R.id.iv_behaviour);
			vHolder.tv_behaviourName =(TextView) convertView.findViewById(R.id.tv_behaviour_name);
			vHolder.iv_littleStars =(ImageView) convertView.findViewById(R.id.iv_little_stars);
			vHolder.tv_littleNum =(TextView) convertView.findViewById(R.id.tv_little_num);
			vHolder.iv_cup =(ImageView) convertView.findViewById(R.id.iv_cup);
			vHolder.tv_cupNum =(TextView) convertView.findViewById(R.id.tv_cup_num);
			vHolder.imageViews[0] =(ImageView) convertView.findViewById(R.id.iv_stars1);
			vHolder.imageViews[1] =(ImageView) convertView.findViewById(R.id.iv_stars2);
			vHolder.imageViews[2] =(ImageView) convertView.findViewById(R.id.iv_stars3);
			vHolder.imageViews[3] =(ImageView) convertView.findViewById(R.id.iv_stars4);
			vHolder.imageViews[4] =(ImageView) convertView.findViewById(R.id.iv_stars5);
			vHolder.imageViews[5] =(ImageView) convertView.findViewById(R.id.iv_stars6);
			vHolder.imageViews[6] =(ImageView) convertView.findViewById(R.id.iv_stars7);
			vHolder.imageViews[7] =(ImageView) convertView.findViewById(R.id.iv_stars8);
			vHolder.imageViews[8] =(ImageView) convertView.findViewById(R.id.iv_stars9);
			vHolder.imageViews[9] =(ImageView) convertView.findViewById(R.id.iv_stars10);
			convertView.setTag(vHolder);
		}
		ViewHolder vHolder = (ViewHolder) convertView.getTag();
		// All ten slots go back to the plain star first, because a recycled view still shows the
		// previous row's stars.
		for(int i=0;i<vHolder.imageViews.length;i++){
			vHolder.imageViews[i].setImageResource(R.drawable.star);
		}
		
		// The position is used as the SparseArray key, so keys must run from 0 to size-1. Stars
		// are summed for the adapter's childId, while cups are counted with the bean's own
		// childId.
		long num = DbManager.getInstance().queryStarSum(behaviorBeans.get(position).behName, childId);
		long cupNum = DbManager.getInstance().queryCupByBehname(behaviorBeans.get(position).behName, behaviorBeans.get(position).childId);
		// Shows the larger of the star sum and ten per cup: 23 stars with 2 cups shows 23, and 15
		// stars with 2 cups shows 20.
		if(num > 10 * cupNum){
			vHolder.tv_littleNum.setText(num+"");
		}else{
			vHolder.tv_littleNum.setText(10 * cupNum+"");
		}
		
		// modStars counts the stars beyond ten per cup, clamped to 0..10 to fit the slots. For
		// example, 23 stars with 2 cups gives 3, and 35 with 2 gives 15, clamped to 10.
		long modStars = 0;
		if(num - 10 * cupNum > 0){
			modStars = num - 10 * cupNum;
		}else{
			modStars = 0;
		}
		if(modStars > 10){
			modStars = 10;
		}
		// A positive sum lights modStars slots from index 0. A zero or negative sum marks its
		// absolute value in minus stars: -3 marks the first three, and 0 leaves all plain. In that
		// case the cup text reads x0 whatever cupNum is, and the tag is left untouched.
		if(num>0){
			Log.e("gggggggggg","modStars==========="+modStars);
			for(int i=0; i < modStars; i++){
				vHolder.imageViews[i].setImageResource(R.drawable.add_star);
			}
			vHolder.iv_littleStars.setImageResource(R.drawable.little_stars);
			vHolder.tv_cupNum.setText("x"+String.valueOf(cupNum));
			vHolder.tv_cupNum.setTag(String.valueOf(cupNum));
		}else{
			num = Math.abs(num);
			for(int i=0;i<vHolder.imageViews.length;i++){
				if(i < num){
					vHolder.imageViews[i].setImageResource(R.drawable.minus_star);
				}else{
					vHolder.imageViews[i].setImageResource(R.drawable.star);
				}
			}
			vHolder.iv_littleStars.setImageResource(R.drawable.minus_star);
			vHolder.tv_cupNum.setText("x"+String.valueOf(0));
		}
		
		// The small cup variant is used only when at least one cup exists; otherwise the none
		// variant is used. A cached bitmap is decoded again if it was recycled.
		int resId = Tools.getCupIcon(behaviorBeans.get(position).cupname.toString(), Tools.CupIcon.small);
		if(cupNum < 1){
			resId = Tools.getCupIcon(behaviorBeans.get(position).cupname.toString(),Tools.CupIcon.none);
		}
		if(cupImageCache.get(resId) == null || cupImageCache.get(resId).isRecycled()){
			cupImageCache.put(resId, BitmapFactory.decodeResource(context.getResources(), resId));
		}
		vHolder.iv_cup.setImageBitmap(cupImageCache.get(resId));
		
		vHolder.tv_behaviourName.setText(behaviorBeans.get(position).behName);
		// behurl is opened as an asset path. If opening fails, the error is printed, nothing is
		// cached, and the image view receives null.
		String iconkey = behaviorBeans.get(position).behurl;
		if(getImageCache(iconkey) == null || getImageCache(iconkey).isRecycled()){
			try (InputStream in = context.getAssets().open(iconkey)) {
				putImageCache(iconkey, BitmapFactory.decodeStream(in));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		vHolder.iv_behaviour.setImageBitmap(getImageCache(iconkey));
		return convertView;
	}
	
	@Override
	public Bitmap getImageCache(String key) {
		return imageCache.get(key);
	}
	@Override
	public void putImageCache(String key, Bitmap bitmap) {
		imageCache.put(key, bitmap);
	}
	/**
	 * The bean array is cleared and listeners notified before any bitmaps are recycled. Afterwards
	 * every field is null, so the adapter can no longer bind rows.
	 */
	@Override
	public void recycleImageCache() {
		behaviorBeans.clear();
		notifyDataSetChanged();
		behaviorBeans = null;
		
		for (String key : imageCache.keySet()) {
			if(imageCache.get(key) != null && !imageCache.get(key).isRecycled()){
				imageCache.get(key).recycle();
			}
		}
		imageCache.clear();
		imageCache = null;
		
		for (int i=0;i< cupImageCache.size();i++) {
			if(cupImageCache.get(cupImageCache.keyAt(i)) != null && !cupImageCache.get(cupImageCache.keyAt(i)).isRecycled()){
				cupImageCache.get(cupImageCache.keyAt(i)).recycle();
			}
		}
		cupImageCache.clear();
		cupImageCache = null;
		
		context = null;
		childId = null;
	}
	
	/** 优化listview的内存*/
	private class ViewHolder{
		/**
		 * Indexes 0..9 map to iv_stars1..iv_stars10 and are filled from index 0.
		 */
		ImageView[] imageViews = new ImageView[10];//十个星星
		ImageView iv_behaviour,iv_littleStars,iv_cup;//行为图片、小星星、奖杯
		TextView tv_littleNum,tv_cupNum,tv_behaviourName;//小星星数量、奖杯数量、行为名称
	}
}
