/*
 * Combines a welcome image pager with a row of clickable dots near the bottom. The dots follow the
 * pager both ways: a swipe reaches onPageSelected and moves the marked dot, and a dot tap changes
 * the page and moves the mark. currentIndex is the shared record of the marked dot, and setCurDot
 * keeps exactly one dot on. Image recycling is passed on to the pager.
 */
package air.com.bobi.kidstar.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bobi.kidstar.R;

public class WelcomeCarouseImageLayout extends RelativeLayout implements ViewPager.OnPageChangeListener {
	/**
	 * Created in code rather than from XML; it provides the image count that sizes the dots array.
	 */
	private WelcomeViewPager2 viewPager;
	private ImageView[] dots;
	/**
	 * Index of the dot currently showing dot_on; only setCurDot changes it after construction.
	 */
	private int currentIndex = 0;

	public WelcomeCarouseImageLayout(Context context) {
		super(context);
		initLayout(context);
	}
	
    public WelcomeCarouseImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public WelcomeCarouseImageLayout(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        initLayout(context);
    }
    
    private void initLayout(Context context) {
    	
    	// Added first, so the dots row added later is drawn on top of the pager.
    	viewPager = new WelcomeViewPager2(context);
    	viewPager.setOnPageChangeListener(this);
    	
    	addView(viewPager);
    	
    	int imageCount = viewPager.getImageCount();
    	
    	// One dot per pager image; at least one image is needed, because dot 0 is marked below.
    	dots = new ImageView[imageCount];
		
		// 加入内含小圆点的线性布局
    	LinearLayout dotsllayout = new LinearLayout(context);
    	dotsllayout.setOrientation(LinearLayout.HORIZONTAL);
    	dotsllayout.setGravity(Gravity.CENTER_HORIZONTAL);
    	// One params object is shared by all dots, giving each a 10 px margin on both sides.
    	LinearLayout.LayoutParams llayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        llayoutParams.leftMargin=10;
        llayoutParams.rightMargin=10;
        
        View.OnClickListener dotsOnClickListener = new View.OnClickListener(){
    		@Override
    		public void onClick(View v) {
    			// The tag set in the loop is the dot's index and is used as the page position.
    			int position = (Integer)v.getTag();
    			// Example: tapping dot 2 while on page 0 moves the pager to 2. If the pager
    			// reports that through onPageSelected, setCurDot(2) runs there first, and the
    			// direct call then sees currentIndex==2 and returns, so nothing is marked twice.
    			setCurView(position);
    			setCurDot(position);
    		}
    	};
		
		for (int i = 0; i < imageCount; i++) {
			dots[i] = new ImageView(context);
			// The current dot is marked by its picture, not by the enabled state: a disabled dot
			// would get no clicks.
			dots[i].setBackgroundResource(R.drawable.dot_off);
			dots[i].setOnClickListener(dotsOnClickListener);
			dots[i].setTag(i);
			dots[i].setLayoutParams(llayoutParams);
			
			dotsllayout.addView(dots[i]);// 将小圆点添加进线性布局中
		}
		
		RelativeLayout.LayoutParams rLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		rLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// Keeps the dot row 40 px above the bottom edge of this layout.
		rLayoutParams.bottomMargin=40;
		dotsllayout.setLayoutParams(rLayoutParams);
		addView(dotsllayout);
		
		currentIndex = 0;
		// Marks the first dot to match page 0, which the next line selects.
		dots[currentIndex].setBackgroundResource(R.drawable.dot_on);
		
		viewPager.setCurrentItem(currentIndex);
    }

	@Override
	public void onPageScrollStateChanged(int index) {
	}

	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Covers page changes made by swiping, which never go through the dot click listener.
		setCurDot(position);
	}
	
	/**
	 * 设置当前的小点的位置 
	 */
	private void setCurDot(int positon) {
		// Out-of-range or unchanged positions are ignored, which keeps exactly one dot marked.
		if (positon < 0 || positon > dots.length - 1 || currentIndex == positon) {
			return;
		}
		dots[currentIndex].setBackgroundResource(R.drawable.dot_off);
		dots[positon].setBackgroundResource(R.drawable.dot_on);
		currentIndex = positon;
	}
	
	// 点击小圆点时切换到对应的页面
	private void setCurView(int position) {
		// Ignores positions outside the dots, which are the same count as the pager's pages.
		if (position < 0 || position >= dots.length) {
			return;
		}
		viewPager.setCurrentItem(position);
	}

	/**
	 * 回收欢迎页的图片
	 */
	public void recycleImageCache() {
		// Only the pager's images are freed here; the dots keep their backgrounds.
		viewPager.recycleImageCache();
	}
}
