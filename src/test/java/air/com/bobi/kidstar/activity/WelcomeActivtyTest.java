/*
 * Tests the app start from the manifest's launcher activity. A first launch shows a splash, then a
 * carousel whose start button opens the default child's details, and "next" there leads to the
 * main screen with its drawer. A later launch, marked by "isOne" already being stored, goes from
 * the splash straight to the main screen. next checks each hop's target class and that the
 * previous screen finished. Each test starts from TestState.reset.
 */
package air.com.bobi.kidstar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.com.bobi.kidstar.TestState;
import air.com.bobi.kidstar.controller.utils.SharedPreferencesUtil;
import air.com.bobi.kidstar.view.WelcomeCarouseImageLayout;
import air.com.bobi.kidstar.view.WelcomeViewPager2;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bobi.kidstar.R;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The start: the launcher's splash, the first-launch carousel into the app, and a later launch straight in. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivtyTest {

	@Before
	public void setUp() throws Exception {
		TestState.reset();
	}

	private WelcomeActivty launch() throws Exception {
		// The launcher is resolved from the manifest's MAIN/LAUNCHER entry, not named in code, so
		// the test follows whatever activity the app launches.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		String launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0).get(0).activityInfo.name;
		// asSubclass fails the test if the launcher is not a WelcomeActivty.
		return Robolectric.buildActivity(Class.forName(launcher).asSubclass(WelcomeActivty.class), main).setup().get();
	}

	private static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		// Each hop must also finish the screen it came from.
		assertTrue(from.isFinishing());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	@Test
	public void firstLaunchShowsTheCarouselAndItsStartButtonLeadsIntoTheApp() throws Exception {
		WelcomeActivty welcome = launch();
		View splash = welcome.findViewById(R.id.iv);
		WelcomeCarouseImageLayout carousel = (WelcomeCarouseImageLayout) welcome.findViewById(R.id.welcome_wcilayout);
		assertEquals(View.VISIBLE, splash.getVisibility());
		// After 1.5 s the splash is gone and the carousel is visible.
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		assertEquals(View.GONE, splash.getVisibility());
		assertEquals(View.VISIBLE, carousel.getVisibility());

		// The pager is the carousel's first child; its page 1 holds the start button.
		WelcomeViewPager2 pager = (WelcomeViewPager2) carousel.getChildAt(0);
		pager.setCurrentItem(1);
		pager.getViewByPosition(1).findViewById(R.id.welcome_splash_btn_startuse).performClick();
		// First the default child's details (prefilled), then "next" goes on to the main screen.
		DataParticularsActivity details = next(welcome, DataParticularsActivity.class);
		assertEquals("Baby", ((TextView) details.findViewById(R.id.et_nickname)).getText().toString());
		// The next button's id comes from the SMS library's R class.
		details.findViewById(cn.smssdk.R.id.btn_next).performClick();
		MainActivity main = next(details, MainActivity.class);

		assertEquals(4, main.getTabHost().getTabWidget().getTabCount());
		ListView children = (ListView) main.findViewById(R.id.lv_child);
		assertEquals(1, children.getAdapter().getCount());
		// The drawer list holds the one default child, whose name also shows in the title.
		assertEquals("Baby", ((TextView) main.findViewById(R.id.tv_childName)).getText().toString());
		main.findViewById(R.id.iv_top_left).performClick();
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
		for (int frame = 0; frame < 30; frame++) { // no frames are drawn here: settle the slide frame by frame
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			// computeScroll advances the drawer's slide each step; 30 steps of 20 ms give it 600
			// ms to open.
			drawer.computeScroll();
		}
		assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
		// The first launch leaves the "isOne" key stored, which makes the next launch a later one.
		assertTrue(SharedPreferencesUtil.isContains("isOne"));
	}

	@Test
	public void laterLaunchGoesFromTheSplashToTheMainScreen() throws Exception {
		// With "isOne" present, the launch skips the carousel.
		SharedPreferencesUtil.putBoolean("isOne", false);
		WelcomeActivty welcome = launch();
		assertEquals(View.VISIBLE, welcome.findViewById(R.id.iv).getVisibility());
		assertEquals(View.GONE, welcome.findViewById(R.id.welcome_wcilayout).getVisibility());
		assertFalse(welcome.isFinishing());
		// 500 ms of idling is enough for the splash to open the main screen and finish.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		MainActivity main = next(welcome, MainActivity.class);
		assertEquals(4, main.getTabHost().getTabWidget().getTabCount());
	}
}
