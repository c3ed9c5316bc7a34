/*
 * Pager that builds all six guide pages up front and hands the list to SimplePagerAdapter. Each
 * page is an inflated item layout whose ImageView has one fixed picture as its background. The
 * enclosing layout reads getImageCount to size its dot row, so its dots match the page list in
 * length.
 */
package air.com.bobi.kidstar.view;

import air.com.bobi.kidstar.adapter.SimplePagerAdapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bobi.kidstar.R;

import java.util.ArrayList;
import java.util.List;

public class AddBehaviourTishiViewPager extends ViewPager {
    private SimplePagerAdapter vpAdapter;
    private List<View> views;
    private int[] pics = null;

    public AddBehaviourTishiViewPager(Context context) {
        super(context);
        initAdapter(context);
    }

    public AddBehaviourTishiViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAdapter(context);
    }

    public int getImageCount() {
        // Returns 0 only while pics is unset; both constructors set it through initAdapter.
        return pics == null ? 0 : pics.length;
    }

    /**
     * 初始化viewpager
     */
    private void initAdapter(Context context) {
        views = new ArrayList<View>();
        pics = new int[]{R.drawable.ruhepeiyang1, R.drawable.ruhepeiyang2, R.drawable.ruhepeiyang3, R.drawable.ruhepeiyang4, R.drawable.ruhepeiyang5, R.drawable.ruhepeiyang6};
        for (int i = 0; i < pics.length; i++) {
            // Each picture gets a fresh inflation, since a page view can have only one parent.
            View view = LayoutInflater.from(context).inflate(R.layout.viewpager_item_addbehaviourtishi, null);
            ImageView iv_welcome = (ImageView) view.findViewById(R.id.viewpager_item_addbehaviourtishi_iv);
            iv_welcome.setBackgroundResource(pics[i]);
            views.add(view);
        }
        vpAdapter = new SimplePagerAdapter(views);
        setAdapter(vpAdapter);
    }

}
