package air.com.bobi.kidstar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.com.bobi.kidstar.TestState;
import air.com.bobi.kidstar.adapter.VpDateAdapter;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bobi.kidstar.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class BehaviourEdActivityTest {
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		TestState.reset();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
	}

	@Test
	public void explore() throws Exception {
		System.out.println("TAB " + shown());
		ListView list = tabList();
		System.out.println("rows " + list.getChildCount() + " count " + list.getCount());
		list.getChildAt(list.getChildCount() - 1).findViewById(R.id.iv_add).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		System.out.println("INTENT " + intent);
		BehaviourEdActivity ed = Robolectric.buildActivity(BehaviourEdActivity.class, intent).setup().get();
		for (int i = 0; i < 50; i++) { idle(); Thread.sleep(20); }
		ViewPager vp = (ViewPager) ((ViewGroup) ed.findViewById(R.id.behaviored_behaviorviewpagerlayout)).getChildAt(0);
		System.out.println("pages " + vp.getAdapter().getCount() + " children " + vp.getChildCount());
		GridView g = (GridView) vp.getChildAt(0);
		System.out.println("grid children " + g.getChildCount() + " count " + g.getCount() + " h " + vp.getHeight());
		System.out.println("name " + ((TextView) ed.findViewById(R.id.et_behName)).getText());
		System.out.println("tishi " + ed.findViewById(R.id.llayout_tishi).getVisibility());
	}

	private ListView tabList() {
		return (ListView) VpDateAdapter.views.get(0).findViewById(R.id.lv_goodBehavior);
	}

	private List<String> shown() {
		idle();
		ListView list = tabList();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (row.findViewById(R.id.rl_addstar).getVisibility() == View.VISIBLE) {
				names.add(((TextView) row.findViewById(R.id.tv_behaviour)).getText().toString());
			}
		}
		return names;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
