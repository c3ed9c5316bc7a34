/*
 * Tests the settings screen and the older screens no route leads to. One test checks that the lock
 * and push checkboxes keep their state across new activity instances. The same test checks that a
 * welcome launch with push off does not start JPush. Another test checks that the child and about
 * rows open their screens, and that the about screen shows the version. The last test drives the
 * old SettingActivity and HowToTrainActivity, including MultiplicationVerifyActivity's keypad
 * popup answered with the product it asks for. Each test starts from TestState.reset.
 */
package air.com.bobi.kidstar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.com.bobi.kidstar.MyAppliction;
import air.com.bobi.kidstar.TestState;
import air.com.bobi.kidstar.controller.utils.SharedPreferencesUtil;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bobi.kidstar.R;

import cn.jpush.android.api.JPushInterface;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The settings screen's switches and rows, and the older screens nothing routes to. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityNewTest {

	@Before
	public void setUp() throws Exception {
		TestState.reset();
	}

	@Test
	public void lockAndPushSwitchesKeepTheirStateAndAct() {
		SettingActivityNew settings = Robolectric.buildActivity(SettingActivityNew.class).setup().get();
		// One click on each switch: lock on, push flipped from its initial state.
		settings.findViewById(R.id.cb_jiazhang).performClick();
		settings.findViewById(R.id.cb_push).performClick();
		assertTrue(MyAppliction.getInstance().isLock);

		// As at the next start: unlocked for 100 s, then locked again.
		MyAppliction.getInstance().setLockFalse();
		// A fresh instance reads the stored states, so the lock is still checked and push reads as
		// unchecked.
		settings = Robolectric.buildActivity(SettingActivityNew.class).setup().get();
		CheckBox lock = (CheckBox) settings.findViewById(R.id.cb_jiazhang);
		assertTrue(lock.isChecked());
		assertFalse(((CheckBox) settings.findViewById(R.id.cb_push)).isChecked());
		lock.performClick();
		// Idles 100 s of main-looper time so any delayed lock task has run before the asserts.
		ShadowLooper.idleMainLooper(100, TimeUnit.SECONDS);
		assertFalse(MyAppliction.getInstance().isLock);
		assertFalse(SharedPreferencesUtil.getBoolean("isJiazhang"));

		// The flag is cleared by hand so the welcome launch below is the only thing that could set
		// it again.
		JPushInterface.started = false;
		Robolectric.buildActivity(WelcomeActivty.class).setup();
		assertFalse(JPushInterface.started);
	}

	@Test
	public void rowsOpenChildrenAndAboutWithTheVersion() {
		SettingActivityNew settings = Robolectric.buildActivity(SettingActivityNew.class).setup().get();
		settings.findViewById(R.id.rl_child_detial).performClick();
		assertEquals(ChildDetialActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		settings.findViewById(R.id.rl_aboult_addstars).performClick();
		// The about screen is built from the intent the row started, so it is opened as the row
		// opened it.
		Activity about = Robolectric.buildActivity(AboutAddStarsActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		assertEquals("V1.0", ((TextView) about.findViewById(R.id.tv_versionName)).getText().toString());
		// the launcher's label, as the app's own texts name it
		assertEquals("加星星", about.getApplicationInfo().loadLabel(about.getPackageManager()).toString());
	}

	@Test
	public void olderScreensOpenAndDoWhatTheirCodeSays() {
		SettingActivity old = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals("设置", ((TextView) old.findViewById(R.id.tv_top_title)).getText().toString());
		old.findViewById(R.id.cb_jiazhang).performClick();
		// The old screen's lock switch sets both the in-memory flag and the "isJiazhang"
		// preference.
		assertTrue(MyAppliction.getInstance().isLock && SharedPreferencesUtil.getBoolean("isJiazhang"));

		HowToTrainActivity train = Robolectric.buildActivity(HowToTrainActivity.class).setup().get();
		assertEquals("如何培养", ((TextView) train.findViewById(R.id.tv_top_title)).getText().toString());

		final boolean[] passed = new boolean[1];
		MultiplicationVerifyActivity verify = new MultiplicationVerifyActivity(train, train, 400);
		verify.setOnCompleteListener(ok -> passed[0] = ok);
		verify.initPopuWindow(train.findViewById(R.id.tv_top_title));
		// While the popup is showing the window is dimmed to alpha 0.4; a right answer restores
		// 1.0.
		assertEquals(0.4f, train.getWindow().getAttributes().alpha, 0);
		View keypad = shadowOf(train.getApplication()).getLatestPopupWindow().getContentView();
		TextView question = (TextView) keypad.findViewById(R.id.tv_keyboard);
		// The question reads as "a X b =". The regex splits on " X " and " =", so "7 X 8 =" gives
		// "7" and "8", and the answer is "56".
		String[] factors = question.getText().toString().split("\\s+X\\s+|\\s+=");
		String answer = String.valueOf(Integer.parseInt(factors[0]) * Integer.parseInt(factors[1]));
		for (char digit : answer.toCharArray()) {
			// Each digit maps to the button id "keyboard_button" plus that digit, looked up by
			// name; "56" clicks button 5 then button 6.
			keypad.findViewById(train.getResources().getIdentifier("keyboard_button" + digit, "id", train.getPackageName())).performClick();
		}
		assertTrue(passed[0]);
		assertEquals(1.0f, train.getWindow().getAttributes().alpha, 0);
		// asked again: a new question with an empty entry
		verify.initPopuWindow(train.findViewById(R.id.tv_top_title));
		// Checked on the keypad view from the first popup, so that view must be reused and have
		// its entry cleared.
		assertEquals("", ((TextView) keypad.findViewById(R.id.et_result)).getText().toString());

		// onTitleLeft ignores its view argument here; passing null is enough to finish the screen.
		train.onTitleLeft(null);
		assertTrue(train.isFinishing());
	}
}
