/*
 * Robolectric tests for the honour wall, the screens it opens, and the two cup-exchange screens.
 * behaviour seeds the database with a behaviour and one dated star per day, adding a cup reward
 * for every tenth star. openWall starts the wall for the child, next builds whatever activity the
 * previous one started, and exchange drives the exchange flow shared by CupActivity and
 * JianBeiActivity. setUp resets state before each test, and the database is seeded before any
 * screen opens.
 */
package air.com.bobi.kidstar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.com.bobi.kidstar.TestState;
import air.com.bobi.kidstar.bean.BehaviorBean;
import air.com.bobi.kidstar.bean.ChildBean;
import air.com.bobi.kidstar.bean.RewardBean;
import air.com.bobi.kidstar.db.DbManager;
import air.com.bobi.kidstar.dialog.ExchangeCupContentDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.bobi.kidstar.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;

/** The honour wall: cups and stars per behaviour, details, special rewards, exchanging cups. */
@RunWith(RobolectricTestRunner.class)
public class HonorWallActivityTest {
	/**
	 * All data here belongs to this one child id. db is set in setUp, and wall is set by openWall.
	 */
	private static final String CHILD = "13400000001_1";
	private DbManager db;
	private Activity wall;

	@Before
	public void setUp() throws Exception {
		TestState.reset();
		db = DbManager.getInstance();
	}

	/** A behaviour with the given stars; a cup for each ten, locked as the reward window does. */
	private void behaviour(String name, String cup, int stars) {
		BehaviorBean bean = new BehaviorBean();
		bean.childId = CHILD;
		bean.behName = name;
		bean.behurl = "user_defined.png";
		bean.type = 1;
		bean.cupname = cup;
		bean.isUse = 1;
		bean.super_reward = "去公园";
		// The Activity is built but not set up; it only gives replaceBehavior a context.
		assertTrue(db.replaceBehavior(bean, Robolectric.buildActivity(Activity.class).get()));
		for (int d = 1; d <= stars; d++) {
			// Stars are dated one per day from 2015-09-01 with zero-padded days. More than 30
			// stars would give dates past the end of September.
			db.addStar(CHILD, name, 0, String.format("2015-09-%02d", d));
			// Every tenth star locks the behaviour and inserts an unexchanged ("0") cup reward: 12
			// stars give one cup, 20 give two, 3 give none.
			if (d % 10 == 0) {
				db.updateLock(CHILD, name);
				db.insertReward(new RewardBean(CHILD, name, "去公园", "0", cup));
			}
		}
	}

	/** The wall as the drawer and the reward window open it: the child under "child". */
	private void openWall() {
		ChildBean child = new ChildBean();
		child.childId = CHILD;
		child.childNickname = "小明";
		// The ChildBean travels as a serializable extra under "child".
		wall = Robolectric.buildActivity(HonorWallActivity.class,
				new Intent().putExtra("child", child)).setup().get();
	}

	/** Starts the activity the last one started, with the intent it gave. */
	private <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		// Idling the main looper lets work the new screen posted run before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static String text(Activity screen, int id) {
		// Views are looked up from the window's decor view.
		return text(screen.getWindow().getDecorView(), id);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void wallShowsCupsAndStarsAndOpensDetails() {
		behaviour("刷牙", "自己刷牙", 12);
		behaviour("洗手", "勤洗手", 3);
		openWall();
		assertEquals("小明", text(wall, R.id.tv_child_name));
		// tv_shengyushu shows "1", matching the one cup from 12 stars. tv_jiangbei is enabled
		// because a cup exists; tv_tebiejiangli is disabled because no "1" reward has been stored.
		assertEquals("1", text(wall, R.id.tv_shengyushu));
		assertTrue(wall.findViewById(R.id.tv_jiangbei).isEnabled());
		assertFalse(wall.findViewById(R.id.tv_tebiejiangli).isEnabled());

		ListView list = (ListView) wall.findViewById(R.id.wall_of_fame_list);
		// Row 0 is 刷牙, with 12 stars and one cup.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("刷牙", text(row, R.id.tv_behaviour_name));
		assertEquals("12", text(row, R.id.tv_little_num));
		assertEquals("x1", text(row, R.id.tv_cup_num));

		// fewer than ten stars: no cup to show
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertEquals(wall.getString(R.string.honorwall_nocup), ShadowToast.getTextOfLatestToast());
		// That tap started no screen.
		assertEquals(null, shadowOf(wall).getNextStartedActivity());

		list.performItemClick(row, 0, 0);
		HonorDetailsActivity details = next(wall, HonorDetailsActivity.class);
		assertEquals("刷牙", text(details, R.id.tv_top_title));
		// The details message reports 1 day and 1 cup.
		assertEquals("小明小朋友累计了刷牙行为 1天\n获得了自己刷牙 奖杯 1个", text(details, R.id.tv_msg));
		View cup = details.findViewById(R.id.iv_cup);
		// The cup is a GifView that is shown and laid out with a nonzero width, and all five share
		// buttons are visible.
		assertTrue(cup instanceof GifView && cup.isShown() && cup.getWidth() > 0);
		for (int id : new int[] { R.id.ib_weixin, R.id.ib_pengyouquan, R.id.ib_qq, R.id.ib_kongjian, R.id.ib_weibo }) {
			assertTrue(details.findViewById(id).isShown());
		}
	}

	@Test
	public void specialRewardsListedWithDateAndStars() {
		behaviour("刷牙", "自己刷牙", 3);
		// A reward with state "1" and 30 stars enables the special-rewards button.
		db.insertReward(new RewardBean(CHILD, "刷牙", "去公园", "1", "自己刷牙", "30"));
		openWall();
		View button = wall.findViewById(R.id.tv_tebiejiangli);
		assertTrue(button.isEnabled());
		button.performClick();
		SpecialRewardsActivity rewards = next(wall, SpecialRewardsActivity.class);

		ListView list = (ListView) rewards.findViewById(R.id.tebiejiangli_list);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("刷牙", text(row, R.id.tv_behaviour));
		assertEquals("去公园", text(row, R.id.go_to_where));
		assertEquals("30", text(row, R.id.stars_num));
		// The row's year and day of month must match today in the default calendar.
		Calendar today = Calendar.getInstance();
		assertEquals("" + today.get(Calendar.YEAR), text(row, R.id.tv_year_tebiejaingli));
		assertEquals("" + today.get(Calendar.DAY_OF_MONTH), text(row, R.id.tv_day_tebiejiangli));
	}

	@Test
	public void exchangeCupsFromTheWall() {
		behaviour("刷牙", "自己刷牙", 20);
		openWall();
		wall.findViewById(R.id.tv_jiangbei).performClick();
		ActivityController<CupActivity> cups = Robolectric.buildActivity(CupActivity.class,
				shadowOf(wall).getNextStartedActivity()).setup();
		exchange(cups.get());
		// The first dialog shown in this test, the one refusing the empty entry, is an
		// ExchangeCupContentDialog.
		assertTrue(ShadowDialog.getShownDialogs().get(0) instanceof ExchangeCupContentDialog);

		// back from the history: the exchanged cup has left the list
		cups.pause().resume();
		// One of the two cups remains.
		assertEquals(1, ((GridView) cups.get().findViewById(R.id.jiangbei_gridview)).getAdapter().getCount());
	}

	@Test
	public void olderExchangeScreenDoesTheSameJob() {
		behaviour("刷牙", "自己刷牙", 20);
		// JianBeiActivity takes the child's id under "childId" instead of a ChildBean.
		exchange(Robolectric.buildActivity(JianBeiActivity.class,
				new Intent().putExtra("childId", CHILD)).setup().get());
	}

	/** Many cups, the grid scrolled to its end: the cup checked there is the one exchanged, on both screens. */
	@Test
	public void scrolledGridExchangesTheCupCheckedThere() {
		for (int i = 0; i < 30; i++) {
			// Thirty unexchanged cups: the first 28 are for 刷牙 and the last two for 洗手.
			db.insertReward(new RewardBean(CHILD, i < 28 ? "刷牙" : "洗手", "去公园", "0", "自己刷牙"));
		}
		// Both screens use the same database. The 洗手 count goes from 2 to 1 after CupActivity and
		// to 0 after JianBeiActivity.
		for (Class<? extends Activity> type : Arrays.asList(CupActivity.class, JianBeiActivity.class)) {
			Activity screen = Robolectric.buildActivity(type, new Intent().putExtra("childId", CHILD)).setup().get();
			GridView grid = (GridView) screen.findViewById(R.id.jiangbei_gridview);
			// The grid is scrolled to its last item and the looper idled, so its first visible
			// position must have moved past 0.
			grid.setSelection(grid.getCount() - 1);
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(grid.getFirstVisiblePosition() > 0);
			((CompoundButton) grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.tb_cup)).setChecked(true);
			((EditText) screen.findViewById(R.id.et_box)).setText("去动物园");
			screen.findViewById(R.id.btn_ok).performClick();
			// the last cup listed, a 洗手 one, is the one exchanged
			assertEquals(type == CupActivity.class ? 1 : 0,
					db.queryReward(CHILD, "0").stream().filter(r -> "洗手".equals(r.beh_name)).count());
		}
	}

	/** Checks the first of two cups: an empty entry is refused, a filled one exchanges it. */
	private void exchange(Activity screen) {
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = (GridView) screen.findViewById(R.id.jiangbei_gridview);
		// The grid must lay out exactly two cups, as 20 stars give.
		assertEquals(2, grid.getChildCount());
		((CompoundButton) grid.getChildAt(0).findViewById(R.id.tb_cup)).setChecked(true);

		// With the entry empty, a dialog is shown, no cup is removed and no screen is started; the
		// dialog is then dismissed.
		screen.findViewById(R.id.btn_ok).performClick();
		Dialog refused = ShadowDialog.getLatestDialog();
		assertTrue(refused.isShowing());
		assertEquals(2, db.queryReward(CHILD, "0").size());
		assertEquals(null, shadowOf(screen).getNextStartedActivity());
		refused.dismiss();

		((EditText) screen.findViewById(R.id.et_box)).setText("去动物园");
		// With a destination entered, one cup is exchanged and the history screen opens.
		screen.findViewById(R.id.btn_ok).performClick();
		assertEquals(1, db.queryReward(CHILD, "0").size());
		HistoryRecordActivity history = next(screen, HistoryRecordActivity.class);
		ListView list = (ListView) history.findViewById(R.id.lv_history);
		assertEquals(1, list.getAdapter().getCount());
		// The history shows one group, with the destination entered and the one exchanged cup.
		View group = list.getAdapter().getView(0, null, list);
		assertEquals("去动物园", text(group, R.id.go_to_where));
		assertEquals(1, ((GridView) group.findViewById(R.id.lishijilu_gridview)).getAdapter().getCount());
	}
}
