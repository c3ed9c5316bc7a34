/*
 * Pages the welcome screen through a fixed list of views, with SimplePagerAdapter's behaviour
 * unchanged.
 */
package air.com.bobi.kidstar.adapter;

import android.view.View;

import java.util.List;

/**
 * 欢迎页的 PagerAdapter，同 SimplePagerAdapter
 */
public class WelcomeAdapter extends SimplePagerAdapter {

	public WelcomeAdapter(List<View> views) {
		super(views);
	}
}
