/*
 * Shows one of six fixed guide pictures at a time in a single ImageView, with a row of dots at the
 * bottom, and changes picture on a horizontal fling or a dot tap. Both paths end in showImageView,
 * which lights the chosen dot, decodes the picture if the one-entry cache lacks it, and records
 * the index. Because the cache holds one bitmap and recycles whatever it drops, only the shown
 * picture stays in memory. recycleMemoryCache frees that bitmap and clears the fields, after which
 * no picture can be shown and no fling handled.
 */
package air.com.bobi.kidstar.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bobi.kidstar.R;

import java.util.Map;

public class AddBehaviourTishiLayout2 extends FrameLayout implements
		GestureDetector.OnGestureListener {

	/**
	 * Index of the picture on screen; onFling steps it by one within 0 to pics.length - 1.
	 */
	private int currentIndex = 0;
	// 引导图片id
	private int[] pics = null;
	// 存放点点
	private ImageView[] dots = null;
	// 手势管理
	private GestureDetector gestureDetector = null;
	// 图片缓存
	private LruCache<Integer, Bitmap> imageCache = null;
	
	private Context context;

	public AddBehaviourTishiLayout2(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initLayout(context);
	}

	public AddBehaviourTishiLayout2(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initLayout(context);
	}

	public AddBehaviourTishiLayout2(Context context) {
		super(context);
		this.context = context;
		initLayout(context);
	}

	/**
	 * 初始化
	 */
	private void initLayout(Context context) {
		pics = new int[] { R.drawable.ruhepeiyang1,R.drawable.ruhepeiyang2,
				R.drawable.ruhepeiyang3,R.drawable.ruhepeiyang4,
				R.drawable.ruhepeiyang5,R.drawable.ruhepeiyang6};
		dots = new ImageView[pics.length];
		// With the default size of one per entry, a maximum of 1 keeps a single bitmap. Putting a
		// new position drops the old one, and entryRemoved recycles it so its memory is freed at
		// once.
		imageCache = new LruCache<Integer, Bitmap>(1) {
			@Override
			protected void entryRemoved(boolean evicted, Integer key,
					Bitmap oldValue, Bitmap newValue) {
				super.entryRemoved(evicted, key, oldValue, newValue);
				// The check skips bitmaps that are already recycled, as happens when
				// recycleMemoryCache recycles them before evictAll.
				if (oldValue != null && !oldValue.isRecycled()) {
					oldValue.recycle();
				}
			}
		};
		gestureDetector = new GestureDetector(context, this);
		// The inflated item layout supplies the ImageView that showImageView fills. No bitmap is
		// loaded here, so the first picture appears only when showImageView is called, although
		// dot 0 is already lit.
		View view = LayoutInflater.from(context).inflate(R.layout.viewpager_item_addbehaviourtishi, null);
		addView(view);
		//底部显示点点的排列和点击事件
		LinearLayout dotsllayout = new LinearLayout(context);
		dotsllayout.setOrientation(LinearLayout.HORIZONTAL);
		dotsllayout.setGravity(Gravity.CENTER_HORIZONTAL);
		LinearLayout.LayoutParams llayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		llayoutParams.leftMargin = 10;
		llayoutParams.rightMargin = 10;
		// Each dot gets 10 px on the left and right and 20 px below, all through one shared params
		// object.
		llayoutParams.bottomMargin = 20;
		View.OnClickListener dotsOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int pagerPosition = (int) v.getTag();
				showImageView(pagerPosition);
			}
		};
		for (int i = 0; i < pics.length; i++) {
			dots[i] = new ImageView(context);
			// The current dot is marked by its picture, not by the enabled state: a disabled dot
			// would get no clicks.
			dots[i].setBackgroundResource(R.drawable.dot_off);
			dots[i].setOnClickListener(dotsOnClickListener);
			dots[i].setTag(i);
			dots[i].setLayoutParams(llayoutParams);
			if (i == 0) {
				dots[0].setBackgroundResource(R.drawable.dot_on);
			}
			dotsllayout.addView(dots[i]);
		}
		FrameLayout.LayoutParams  flayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Bottom gravity places the dot row over the lower edge of the picture.
		flayoutParams.gravity = Gravity.BOTTOM;
		dotsllayout.setLayoutParams(flayoutParams);
		addView(dotsllayout);
		setBackgroundResource(R.drawable.behaviour_edit_ruhepeiyang_tishi_layoutbg);
	}

	public void showImageView(int position) {
		// 图片的id、点的显示以及图片的itemtag都从0 开始
		if (position <= -1 || position >= pics.length) {
			return;
		}
		// Every dot is reset to off before one is set on, so exactly one dot shows as current
		// whatever the previous index was.
		for (int i = 0; i < pics.length; i++) {
			dots[i].setBackgroundResource(R.drawable.dot_off);
		}
		dots[position].setBackgroundResource(R.drawable.dot_on);
		ImageView iv_welcome = (ImageView) findViewById(R.id.viewpager_item_addbehaviourtishi_iv);
		// A miss, or a bitmap recycled by eviction, is decoded again from its resource; e.g. going
		// from picture 2 to picture 3 decodes 3, which evicts and recycles 2.
		if (imageCache.get(position) == null || imageCache.get(position).isRecycled()) {
			imageCache.put(position, BitmapFactory.decodeResource(context.getResources(), pics[position]));
		}
		iv_welcome.setImageBitmap(imageCache.get(position));
		currentIndex = position;
	}

	/**
	 * 收拾内存
	 */
	public void recycleMemoryCache(){
		// snapshot is a copy, so clearing it leaves emptying the cache itself to evictAll.
		Map<Integer, Bitmap> map = imageCache.snapshot();
		for(int position : map.keySet()){
			if(map.get(position) != null && !map.get(position).isRecycled()){
				map.get(position).recycle();
			}
		}
		map.clear();
		imageCache.evictAll();
		// Every field the display and touch code use is cleared, so this must be the last call
		// made on the view.
		imageCache = null;
		pics = null;
		dots = null;
		gestureDetector = null;
		context = null;
	}
	// 自定义手势处理
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Always returning true keeps the rest of each gesture coming to this view, so the
		// detector sees the up event it needs to report a fling.
		gestureDetector.onTouchEvent(event);
		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean result = true;
		// More than 60 px of leftward travel moves to the next picture, and more than 60 px
		// rightward moves to the previous one; e.g. from x 300 to x 200 the difference is 100, so
		// index 2 becomes 3. Flings past either end change nothing but still return true.
		if (e1.getX() - e2.getX() > 60) {// 递增
			if (currentIndex < pics.length - 1) {
				currentIndex++;
				showImageView(currentIndex);
			}
		} else if (e1.getX() - e2.getX() < -60) {// 递减
			if (currentIndex > 0) {
				currentIndex--;
				showImageView(currentIndex);
			}
		} else {
			// Shorter horizontal moves are not treated as page flings.
			result = false;
		}
		return result;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
}
