/*
 * Builds a picture pager with a row of dots along the bottom edge and keeps the two in step. The
 * pager's image count fixes the number of dots. A page change reported by the pager, or a dot tap,
 * moves the enabled state to the matching dot and tells the registered listener the dot count and
 * the new position. Only the current dot is enabled.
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

public class AddBehaviourTishiLayout extends RelativeLayout implements ViewPager.OnPageChangeListener {
    private AddBehaviourTishiViewPager viewPager;
    private ImageView[] dots;
    /**
     * Index of the enabled dot. setCurDot compares against it to skip repeats, so it must always
     * match the one enabled dot.
     */
    private int currentIndex = 0;
    /**
     * Optional; while it is null, page changes are tracked but not reported.
     */
    private onPageChangeLister onPageChangeLister;

    public interface onPageChangeLister {
        void onPage(int count, int curPosition);
    }

    public AddBehaviourTishiLayout(Context context) {
        super(context);
        initLayout(context);
    }

    public AddBehaviourTishiLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public AddBehaviourTishiLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout(context);
    }

    private void initLayout(Context context) {
        /**
         * 初始化图片列表
         */
        viewPager = new AddBehaviourTishiViewPager(context);
        // The layout listens to its own pager, so swipes update the dots through onPageSelected.
        viewPager.setOnPageChangeListener(this);

        addView(viewPager);

        int count = viewPager.getImageCount();

        dots = new ImageView[count];

        LinearLayout dotsllayout = new LinearLayout(context);
        dotsllayout.setOrientation(LinearLayout.HORIZONTAL);
        dotsllayout.setGravity(Gravity.CENTER_HORIZONTAL);
        // One LayoutParams object is shared by every dot, giving each 10 px on the left and right
        // and 40 px below.
        LinearLayout.LayoutParams llayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llayoutParams.leftMargin = 10;
        llayoutParams.rightMargin = 10;
        llayoutParams.bottomMargin = 40;

        View.OnClickListener dotsOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag set in the loop holds the dot's index. Moving the pager reports the page
                // through onPageSelected, which updates the dot. The setCurDot that follows then
                // returns early because currentIndex already matches, so the listener is told only
                // once.
                int pagerPosition = (int) v.getTag();
                setCurView(pagerPosition);
                setCurDot(pagerPosition);
            }
        };
        for (int i = 0; i < count; i++) {
            dots[i] = new ImageView(context);
            dots[i].setBackgroundResource(R.drawable.dot);
            dots[i].setEnabled(false);
            dots[i].setOnClickListener(dotsOnClickListener);
            dots[i].setTag(i);
            dots[i].setLayoutParams(llayoutParams);
            dotsllayout.addView(dots[i]);
        }
        LayoutParams rLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Pins the dot row to the bottom of this layout, over the pager.
        rLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
        dotsllayout.setLayoutParams(rLayoutParams);
        addView(dotsllayout);

        currentIndex = 0;

        // Marks the first dot, matching the pager's starting page.
        dots[currentIndex].setEnabled(true);

        viewPager.setCurrentItem(currentIndex);
        setBackgroundResource(R.drawable.behaviour_edit_ruhepeiyang_tishi_layoutbg);

    }

    public void setoPageChangeLister(AddBehaviourTishiLayout.onPageChangeLister oPageChangeLister) {
        this.onPageChangeLister = oPageChangeLister;
    }

    private void setCurDot(int positon) {
        // Ignores out-of-range positions and the current one, so the listener only hears about
        // real changes; e.g. with six dots, -1 or 6 returns at once.
        if (positon < 0 || positon > dots.length - 1 || currentIndex == positon) {
            return;
        }
        dots[currentIndex].setEnabled(false);
        dots[positon].setEnabled(true);
        currentIndex = positon;

        if (onPageChangeLister != null) {
            // The count comes from the dots array, which has one entry per pager image.
            onPageChangeLister.onPage(dots.length, positon);
        }
    }

    private void setCurView(int position) {
        // Same range as setCurDot, so a position reaches the pager only when a dot exists for it.
        if (position < 0 || position >= dots.length) {
            return;
        }
        viewPager.setCurrentItem(position);
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageSelected(int i) {
        setCurDot(i);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
