/*
 * Builds a two-page welcome pager. initAdapter inflates both pages, sizes the second page's images
 * from the screen height and hands the list views to a WelcomeAdapter. The start button on page
 * two finishes the host Activity: it opens DataParticularsActivity for the user's first child when
 * the preference key "isOne" is absent, and MainActivity otherwise. recycleImageCache tears
 * everything down and must be the last call, because afterwards views is null and getImageCount or
 * a second recycle throws NullPointerException.
 */
package air.com.bobi.kidstar.view;

import air.com.bobi.kidstar.activity.DataParticularsActivity;
import air.com.bobi.kidstar.activity.MainActivity;
import air.com.bobi.kidstar.adapter.WelcomeAdapter;
import air.com.bobi.kidstar.bean.ChildBean;
import air.com.bobi.kidstar.controller.utils.SharedPreferencesUtil;
import air.com.bobi.kidstar.db.DbManager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bobi.kidstar.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 欢迎界面的ViewPager
 *
 */
public class WelcomeViewPager2 extends ViewPager{
	/**
	 * Pages in display order: index 0 is welcome_splash1 and index 1 is welcome_splash2; the field
	 * is null after recycleImageCache.
	 */
	private List<View> views;
	private WelcomeAdapter vpAdapter;

	/**
	 * Both constructors build the pages and set the adapter, so the pager is filled as soon as it
	 * is constructed.
	 */
	public WelcomeViewPager2(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAdapter(context);
	}

	public WelcomeViewPager2(Context context) {
		super(context);
		initAdapter(context);
	}

	/**
	 * Returns 2 once constructed.
	 */
	public int getImageCount() {
		return views.size();
	}

	/**
	 * Returns null after recycleImageCache; a position outside 0..1 throws
	 * IndexOutOfBoundsException.
	 */
	public View getViewByPosition(int position) {
		return views == null ? null : views.get(position);
	}

	private void initAdapter(final Context context) {
		views = new ArrayList<View>();
		
		//获取屏幕高度
		int s_height = context.getResources().getDisplayMetrics().heightPixels;
		
		//splash1页面
		View view = LayoutInflater.from(context).inflate(R.layout.welcome_splash1, null);
		
		// The first page is used as inflated, with no listener or resizing.
		views.add(view);
		
		//splash2页面
		view = LayoutInflater.from(context).inflate(R.layout.welcome_splash2, null);
		//开始使用按钮
		ImageButton btn_startuse = (ImageButton) view.findViewById(R.id.welcome_splash_btn_startuse);
		// The captured context is checked when the button is clicked, not at construction, so a
		// non-Activity context fails only on the first press.
		btn_startuse.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!(context instanceof Activity)) {
					throw new IllegalArgumentException("所传的context并不是继承Activity");
				}
				if(!SharedPreferencesUtil.isContains("isOne")) {
					Activity activity = (Activity)context;
					String userId = DbManager.getInstance().getUser().userid;
					// Takes the first child returned for the current user; an empty result makes
					// get(0) throw IndexOutOfBoundsException.
					ChildBean child = DbManager.getInstance().queryChildByUserId(userId).get(0);
					//从第一个宝宝开始出发
					Intent intent = new Intent(context, DataParticularsActivity.class);
					intent.putExtra("childId", child.childId);
					intent.putExtra("action", DataParticularsActivity.ACTION_UPDATE);
					intent.putExtra("head", child.child_icon);
					intent.putExtra("childNickname", child.childNickname);
					intent.putExtra("sex", child.sex);
					intent.putExtra("birthday", child.birthday);
					// Opens DataParticularsActivity in ACTION_UPDATE mode with the child's stored
					// fields prefilled and a flag marking that it came from this welcome flow.
					intent.putExtra("isFromWelcomeActivity", true);
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
					//否则的话，此页一个页面还会留在那里
					activity.finish();
				}else {
					Activity activity = (Activity)context;
					activity.startActivity(new Intent(context, MainActivity.class));
					activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
					activity.finish();
				}
				
			}
		});
		
		ImageView splash2_iview4 = (ImageView) view.findViewById(R.id.welcome_splash2_iview4);
		//需要修改的宽高
		int splash2_iview4_height = (int) ((0.4f) * s_height);
		// The image keeps a fixed aspect: height is 40% of the screen and width is 0.9722922 of
		// that height; for a 1920-pixel screen, height = 768 and width = (int) 746.72 = 746.
		int splash2_iview4_width = (int) (splash2_iview4_height * 0.9722922f);
		
		// Scale of iview4 against a width of 386, used to size iview3 and iview2 in proportion;
		// 746 / 386 gives about 1.93.
		float w_scale = splash2_iview4_width / 386.0f;
		
		// 此时该Id所表示的View，它的父布局应该是FrameLayout
		FrameLayout.LayoutParams splash2_iview4_fLayoutParams = new FrameLayout.LayoutParams(splash2_iview4_width, splash2_iview4_height);
		//距离左右下，由gravity属性来决定，此处我们选定右下
		splash2_iview4_fLayoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
		//把它们应用上去咯
		splash2_iview4.setLayoutParams(splash2_iview4_fLayoutParams);
		
		
		ImageView splash2_iview3 = (ImageView) view.findViewById(R.id.welcome_splash2_iview3);		
		int splash2_iview3_width = (int) (74 * w_scale);
		int splash2_iview3_height = (int) (splash2_iview3_width * 0.5945946f);
		// The margins are fractions of iview4's size, so iview3 keeps the same spot relative to
		// iview4; with 746 x 768, width = 143, height = 85, bottomMargin = 189 and rightMargin =
		// 691.
		int splash2_iview3_bottom = (int) (splash2_iview4_height * 0.24677593f);
		int splash2_iview3_right = (int) (splash2_iview4_width * 0.92746f);
		FrameLayout.LayoutParams splash2_iview3_fLayoutParams = new FrameLayout.LayoutParams(splash2_iview3_width, splash2_iview3_height);
		splash2_iview3_fLayoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
		splash2_iview3_fLayoutParams.rightMargin = splash2_iview3_right;
		splash2_iview3_fLayoutParams.bottomMargin = splash2_iview3_bottom;
		splash2_iview3.setLayoutParams(splash2_iview3_fLayoutParams);
		
		ImageView splash2_iview2 = (ImageView) view.findViewById(R.id.welcome_splash2_iview2);	
		// 193 is half of 386, so iview2 is about half as wide as iview4, and its height is 1.3
		// times its width.
		int splash2_iview2_width = (int) (193 * w_scale);
		int splash2_iview2_height = (int) (splash2_iview2_width * 1.3f);
		FrameLayout.LayoutParams splash2_iview2_fLayoutParams = new FrameLayout.LayoutParams(splash2_iview2_width, splash2_iview2_height);
		splash2_iview2_fLayoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
		splash2_iview2_fLayoutParams.rightMargin = (int) (0.85f * splash2_iview4_width);
		// Puts iview2's bottom 20 pixels below iview3's top edge, so the two overlap; with the
		// numbers above, 189 + 85 - 20 = 254, and rightMargin = (int) (0.85 * 746) = 634.
		splash2_iview2_fLayoutParams.bottomMargin = splash2_iview3_bottom + splash2_iview3_height - 20;
		splash2_iview2.setLayoutParams(splash2_iview2_fLayoutParams);
		
		views.add(view);
		
		// Created after both pages are added, so the adapter sees the full list.
		vpAdapter = new WelcomeAdapter(views);
		setAdapter(vpAdapter);
	}

	
	/**
	 * 帮助gc来回收缓存图片
	 * */
	public void recycleImageCache() {
		//循环遍历出每个Bitmap，并将其回收
		View splash_page = views.get(0);
		// Every background bitmap is gathered first and recycled only after all views have dropped
		// their drawables, so no view still draws a recycled bitmap.
		List<Bitmap> bitmaps = new ArrayList<Bitmap>();
		View tempView = null;
		//splash1页面
		tempView = splash_page.findViewById(R.id.welcome_iview_splash1_bg);
		// Each listed view must exist on its page and have a BitmapDrawable background, or the
		// lookup or the cast throws.
		bitmaps.add(((BitmapDrawable) tempView.getBackground()).getBitmap());
		// Clearing the callback detaches the drawable from the view before the background is
		// removed.
		tempView.getBackground().setCallback(null);
		tempView.setBackgroundResource(0);
		tempView = splash_page.findViewById(R.id.welcome_splash1_iview2);
		bitmaps.add(((BitmapDrawable) tempView.getBackground()).getBitmap());
		tempView.getBackground().setCallback(null);
		tempView.setBackgroundResource(0);
		tempView = splash_page.findViewById(R.id.welcome_splash1_iview3);
		bitmaps.add(((BitmapDrawable) tempView.getBackground()).getBitmap());
		tempView.getBackground().setCallback(null);
		tempView.setBackgroundResource(0);
		tempView = splash_page.findViewById(R.id.welcome_splash1_iview1);
		bitmaps.add(((BitmapDrawable) tempView.getBackground()).getBitmap());
		tempView.getBackground().setCallback(null);
		tempView.setBackgroundResource(0);
		tempView = splash_page.findViewById(R.id.welcome_splash_btn_startuse);
		bitmaps.add(((BitmapDrawable) tempView.getBackground()).getBitmap());
		tempView.getBackground().setCallback(null);
		tempView.setBackgroundResource(0);
		tempView = splash_page.findViewById(R.id.welcome_splash_dot1);
		bitmaps.add(((BitmapDrawable) tempView.getBackground()).getBitmap());
		tempView.getBackground().setCallback(null);
		tempView.setBackgroundResource(0);
		tempView = splash_page.findViewById(R.id.welcome_splash_dot2);
		bitmaps.add(((BitmapDrawable) tempView.getBackground()).getBitmap());
		tempView.getBackground().setCallback(null);
		tempView.setBackgroundResource(0);
		
		//splash2页面
		splash_page = views.get(1);
		// The second page repeats the same steps for its own background, images, button and dots.
		tempView = splash_page.findViewById(R.id.welcome_iview_splash2_bg);
		bitmaps.add(((BitmapDrawable) tempView.getBackground()).getBitmap());
		tempView.getBackground().setCallback(null);
		tempView.setBackgroundResource(0);
		tempView = splash_page.findViewById(R.id.welcome_splash2_iview1);
		bitmaps.add(((BitmapDrawable) tempView.getBackground()).getBitmap());
		tempView.getBackground().setCallback(null);
		tempView.setBackgroundResource(0);
		tempView = splash_page.findViewById(R.id.welcome_splash2_iview2);
		bitmaps.add(((BitmapDrawable) tempView.getBackground()).getBitmap());
		tempView.getBackground().setCallback(null);
		tempView.setBackgroundResource(0);
		tempView = splash_page.findViewById(R.id.welcome_splash2_iview3);
		bitmaps.add(((BitmapDrawable) tempView.getBackground()).getBitmap());
		tempView.getBackground().setCallback(null);
		tempView.setBackgroundResource(0);
		tempView = splash_page.findViewById(R.id.welcome_splash2_iview4);
		bitmaps.add(((BitmapDrawable) tempView.getBackground()).getBitmap());
		tempView.getBackground().setCallback(null);
		tempView.setBackgroundResource(0);
		tempView = splash_page.findViewById(R.id.welcome_splash_btn_startuse);
		bitmaps.add(((BitmapDrawable) tempView.getBackground()).getBitmap());
		tempView.getBackground().setCallback(null);
		tempView.setBackgroundResource(0);
		tempView = splash_page.findViewById(R.id.welcome_splash_dot1);
		bitmaps.add(((BitmapDrawable) tempView.getBackground()).getBitmap());
		tempView.getBackground().setCallback(null);
		tempView.setBackgroundResource(0);
		tempView = splash_page.findViewById(R.id.welcome_splash_dot2);
		bitmaps.add(((BitmapDrawable) tempView.getBackground()).getBitmap());
		tempView.getBackground().setCallback(null);
		tempView.setBackgroundResource(0);
		
		//循环回收bitmap
		for(int i = 0; i < bitmaps.size(); i++) {
			// Skips null bitmaps and ones already recycled, which covers two drawables sharing one
			// bitmap.
			if(bitmaps.get(i) != null && !bitmaps.get(i).isRecycled()) {
				bitmaps.get(i).recycle();
			}
		}
		bitmaps.clear();
		
		//清空view的引用
		views.clear();
		removeAllViews();
		views = null;
		vpAdapter = null;
		System.gc();
	}
}
