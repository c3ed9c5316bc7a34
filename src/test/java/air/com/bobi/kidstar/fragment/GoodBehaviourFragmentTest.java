/*
 * Exercises the good-behaviour tab of a real MainActivity over the app's database. setUp records
 * every ShadowMediaPlayer as it is created, so sounds() can list which raw resources played and in
 * what order, and start() stores the second behaviour before building the activity. The helpers
 * reach a row's views through VpDateAdapter.views, and settle() waits until the star views'
 * background reads and the main looper have gone quiet, so that assertions see finished views.
 * Tests seed stars with DbManager before start(), tap stars and dialog buttons, and then check
 * both the stored rows and the drawables, totals, dialogs and started activities that follow.
 */
package air.com.bobi.kidstar.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.com.bobi.kidstar.MyAppliction;
import air.com.bobi.kidstar.TestState;
import air.com.bobi.kidstar.activity.BehaviourEdActivity;
import air.com.bobi.kidstar.activity.DataParticularsActivity;
import air.com.bobi.kidstar.activity.HonorWallActivity;
import air.com.bobi.kidstar.activity.MainActivity;
import air.com.bobi.kidstar.activity.SettingActivityNew;
import air.com.bobi.kidstar.adapter.VpDateAdapter;
import air.com.bobi.kidstar.bean.BehaviorBean;
import air.com.bobi.kidstar.bean.ChildBean;
import air.com.bobi.kidstar.bean.RewardBean;
import air.com.bobi.kidstar.controller.utils.SharedPreferencesUtil;
import air.com.bobi.kidstar.db.DbManager;
import air.com.bobi.kidstar.dialog.AskRewardDialog;
import air.com.bobi.kidstar.dialog.RewardDialog;
import air.com.bobi.kidstar.tools.Tools;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bobi.kidstar.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The good-behaviour tab of MainActivity: week pages of day stars, taps on them, the parent lock, cups and special rewards. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class GoodBehaviourFragmentTest {
	/** The child and behaviour a new install starts with (DbHelper), and one more. */
	private static final String CHILD = "00000000", FIRST = "不挑食", SECOND = "做作业";
	/**
	 * Raw ids compared with each player's source. ADD plays when a star is added and TURN when it
	 * turns to minus; removing a star plays nothing.
	 */
	private static final int ADD = R.raw.addstar, TURN = R.raw.removestar;
	/**
	 * Copy-on-write, because the cup sound's player is created on a thread of its own while the
	 * test reads the list.
	 */
	private final List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<ShadowMediaPlayer>();
	private DbManager db;
	private BehaviorBean second;
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		TestState.reset();
		// Each sound is registered under its android.resource URI as 100 ms long, since
		// ShadowMediaPlayer rejects a source that has no media info.
		for (int raw : new int[] { ADD, TURN, R.raw.cup }) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.bobi.kidstar/" + raw),
					new ShadowMediaPlayer.MediaInfo(100, 0));
		}
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				players.add(shadow);
			}
		});
		db = DbManager.getInstance();
		// The second behaviour is in use, and its remark is what the row shows as reward content
		// unless a special reward is armed.
		second = new BehaviorBean();
		second.childId = CHILD;
		second.behName = SECOND;
		second.behurl = "do_homework.png";
		second.cupname = "自己做作业";
		second.remark = "做完再玩";
		second.isUse = 1;
	}

	private void start() throws InterruptedException {
		// Stored before the activity is built, so the tab lists it on first load, in row 1 after
		// the first-launch behaviour.
		db.insertBehavior(second);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
	}

	/** Lets the star views' reads on their own threads and the main looper finish: 200 ms with nothing to run. */
	private static void settle() throws InterruptedException {
		// quiet counts consecutive 25 ms rounds that end with the main looper idle, and any round
		// with pending work resets it to 0. The loop therefore ends only after 8 quiet rounds in a
		// row, 200 ms.
		for (int quiet = 0; quiet < 8; quiet = shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
	}

	private static String day(int back) {
		// day(0) is today and day(1) yesterday, formatted by Tools the way the database stores
		// dates.
		return Tools.getDate(Tools.getCalculateDate(new Date(), -back));
	}

	/** A row of the page `page` weeks back from the last one. */
	private static View row(int page, int position) {
		// getChildAt counts only rows that have been laid out; the h800dp qualifier on the class
		// gives the list room for all of them.
		return ((ListView) VpDateAdapter.views.get(page).findViewById(R.id.lv_goodBehavior)).getChildAt(position);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Day star `back` days before the last day of its page (iv_star7 is that day). */
	private static View star(View row, int back) {
		// back 0 gives iv_star7 and back 6 gives iv_star1.
		return row.findViewById(id("iv_star" + (7 - back)));
	}

	private static int id(String name) {
		// Star ids are built from a number, so they are resolved by name at run time.
		return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "com.bobi.kidstar");
	}

	private static int shown(View star) {
		// The drawable's source resource id, which tells add_star, minus_star, star and
		// add_star_lock apart.
		return shadowOf(((ImageView) star).getDrawable()).getCreatedFromResId();
	}

	private static void tap(View view) throws InterruptedException {
		view.performClick();
		settle();
	}

	private List<Integer> sounds() {
		List<Integer> ids = new ArrayList<Integer>();
		for (ShadowMediaPlayer player : players) {
			ids.add(player.getSourceResId());
		}
		return ids;
	}

	@Test
	public void showsTheBehavioursInUseWeekByWeek() throws Exception {
		// Net total: +1 (day 1), -1 (day 9), +1 (day 10), +1 (day 11) = 2. Page 0 ends today, so
		// day 1 is its star 6, and page 1 ends 7 days back, so days 9 and 10 are its stars 2 and
		// 3.
		db.addStar(CHILD, SECOND, 0, day(1));
		db.addStar(CHILD, SECOND, 1, day(9));
		db.addStar(CHILD, SECOND, 0, day(10));
		db.addStar(CHILD, SECOND, 0, day(11));
		// The bean is reused: stored once out of use under another name, then restored for
		// start().
		second.behName = "洗澡"; // not in use: no row
		second.isUse = 0;
		db.insertBehavior(second);
		second.behName = SECOND;
		second.isUse = 1;
		start();
		assertEquals(FIRST, text(row(0, 0), R.id.tv_behaviour));
		assertEquals(SECOND, text(row(0, 1), R.id.tv_behaviour));
		assertEquals("星星总数:2", text(row(0, 1), R.id.tv_starNum));
		assertEquals("做完再玩", text(row(0, 1), R.id.tv_rewardContent));
		assertEquals(R.drawable.add_star, shown(star(row(0, 1), 1)));
		assertEquals(R.drawable.star, shown(star(row(0, 1), 0)));
		// With two behaviours in use, row 2 is the row used to add a behaviour.
		assertEquals(View.VISIBLE, row(0, 2).findViewById(R.id.ll_add).getVisibility());

		((ViewPager) activity.findViewById(R.id.vp_date)).setCurrentItem(VpDateAdapter.maxPagerSize - 2, false);
		// Turning the pager creates the older page's views, and their star reads run in the
		// background.
		settle();
		assertEquals(R.drawable.minus_star, shown(star(row(1, 1), 2)));
		assertEquals(R.drawable.add_star, shown(star(row(1, 1), 3)));
	}

	@Test
	public void tapsAddTurnAndTakeAwayStarsOnTwoBehavioursAndDays() throws Exception {
		start();
		// Adds today for FIRST, yesterday for SECOND and yesterday for FIRST, leaving FIRST with 2
		// stars and SECOND with 1.
		tap(star(row(0, 0), 0));
		tap(star(row(0, 1), 1));
		tap(star(row(0, 0), 1));
		assertEquals(0, db.queryAddStar(CHILD, FIRST, day(0)).starType);
		assertEquals(0, db.queryAddStar(CHILD, SECOND, day(1)).starType);
		assertEquals("星星总数:2", text(row(0, 0), R.id.tv_starNum));
		assertEquals("星星总数:1", text(row(0, 1), R.id.tv_starNum));

		// A second tap on an added star turns it to minus: FIRST goes from 1 + 1 to 1 - 1 = 0.
		tap(star(row(0, 0), 0));
		assertEquals(1, db.queryAddStar(CHILD, FIRST, day(0)).starType);
		assertEquals(R.drawable.minus_star, shown(star(row(0, 0), 0)));
		assertEquals("星星总数:0", text(row(0, 0), R.id.tv_starNum));

		// A third tap removes the day's row, so only yesterday's star counts and the total is 1.
		tap(star(row(0, 0), 0));
		assertNull(db.queryAddStar(CHILD, FIRST, day(0)));
		assertEquals(R.drawable.star, shown(star(row(0, 0), 0)));
		assertEquals("星星总数:1", text(row(0, 0), R.id.tv_starNum));
		// Five taps give four sounds: three adds and one turn, with the removal silent.
		assertEquals(Arrays.asList(ADD, ADD, ADD, TURN), sounds());
	}

	@Test
	public void parentLockAsksTheMultiplicationFirst() throws Exception {
		start();
		GoodBehaviourFragment tab = (GoodBehaviourFragment) activity.getSupportFragmentManager().findFragmentByTag("好行为");
		tap(tab.getView().findViewById(R.id.iv_setting));
		// The settings intent is replayed into a real SettingActivityNew, so its switch can be
		// toggled.
		Intent settings = shadowOf(activity).getNextStartedActivity();
		SettingActivityNew setting = Robolectric.buildActivity(SettingActivityNew.class, settings).setup().get();
		View lockSwitch = setting.findViewById(R.id.cb_jiazhang);
		lockSwitch.performClick(); // a first launch already has it on: off, then on
		lockSwitch.performClick();
		// The switch both stores isJiazhang and sets the application's isLock flag.
		assertTrue(SharedPreferencesUtil.getBoolean("isJiazhang", false));
		assertTrue(MyAppliction.getInstance().isLock);

		tap(star(row(0, 0), 0));
		// While locked, a star tap shows the quiz popup instead of adding a star.
		PopupWindow quiz = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(quiz.isShowing());
		View keys = quiz.getContentView();
		keys.findViewById(R.id.keyboard_button1).performClick(); // 11 is no product of 4..8
		keys.findViewById(R.id.keyboard_button1).performClick();
		// A wrong answer leaves the popup open, stores no star and keeps the lock.
		assertTrue(quiz.isShowing());
		assertNull(db.queryAddStar(CHILD, FIRST, day(0)));
		assertTrue(MyAppliction.getInstance().isLock);

		// The question reads as "a X b =", so splitting on X or = gives the two factors first.
		String[] question = text(keys, R.id.tv_keyboard).split("X|=");
		int answer = Integer.parseInt(question[0].trim()) * Integer.parseInt(question[1].trim());
		// The product is typed digit by digit; for example, 6 X 7 = 42 presses keyboard_button4
		// and then keyboard_button2.
		for (char digit : String.valueOf(answer).toCharArray()) {
			keys.findViewById(id("keyboard_button" + digit)).performClick();
		}
		settle();
		// The right answer closes the quiz, adds the star that was tapped and lifts the lock.
		assertFalse(quiz.isShowing());
		assertEquals(0, db.queryAddStar(CHILD, FIRST, day(0)).starType);
		assertFalse(MyAppliction.getInstance().isLock);

		tap(star(row(0, 1), 0)); // open: no question
		assertEquals(0, db.queryAddStar(CHILD, SECOND, day(0)).starType);
		// After at most 100 s of main-looper time the lock is on again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(100));
		assertTrue(MyAppliction.getInstance().isLock);
	}

	@Test
	public void tenthStarGivesACupThatLocksTheStarsAndLeadsToTheHonourWall() throws Exception {
		// Nine earlier days hold added stars, so today's tap would be the tenth.
		for (int d = 1; d <= 9; d++) {
			db.addStar(CHILD, FIRST, 0, day(d));
		}
		start();
		tap(star(row(0, 0), 0));
		// The tenth tap asks first and stores nothing until the answer, as the later null check
		// shows.
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask instanceof AskRewardDialog);
		ask.onBackPressed(); // closes the question; the stars answer taps again
		settle();
		tap(star(row(0, 0), 0));
		// Tapping again opens a new AskRewardDialog rather than showing the closed one.
		assertTrue(ShadowDialog.getLatestDialog() != ask && ShadowDialog.getLatestDialog() instanceof AskRewardDialog);
		ask = ShadowDialog.getLatestDialog();
		assertNull(db.queryAddStar(CHILD, FIRST, day(0)));
		// Yes stores today's star, the cup and the lock on all ten stars.
		tap(ask.findViewById(R.id.btn_yes));

		List<RewardBean> cups = db.queryReward(CHILD, "0");
		assertEquals(1, cups.size());
		assertEquals(FIRST, cups.get(0).cupname);
		// No unlocked stars remain, yet the total still reads 10: locking hides no star from the
		// count.
		assertEquals(0L, (long) db.queryNoLockStar(FIRST, CHILD));
		assertEquals(R.drawable.add_star_lock, shown(star(row(0, 0), 0)));
		assertEquals("星星总数:10", text(row(0, 0), R.id.tv_starNum));
		TestState.waitFor(() -> sounds().equals(Arrays.asList(R.raw.cup))); // the cup sound starts on a thread of its own

		Dialog reward = ShadowDialog.getLatestDialog();
		assertTrue(reward instanceof RewardDialog);
		// OK on the reward dialog opens the honour wall for this child.
		tap(reward.findViewById(R.id.btn_ok));
		Intent wall = shadowOf(activity).getNextStartedActivity();
		assertEquals(HonorWallActivity.class.getName(), wall.getComponent().getClassName());
		assertEquals(CHILD, ((ChildBean) wall.getSerializableExtra("child")).childId);

		tap(star(row(0, 0), 0)); // a locked star stays as it is
		// The locked star is unchanged and no new sound played.
		assertEquals(0, db.queryAddStar(CHILD, FIRST, day(0)).starType);
		assertEquals(1, db.queryAddStar(CHILD, FIRST, day(0)).islock);
		assertEquals(1, sounds().size());
	}

	@Test
	public void armedSpecialRewardIsAskedAtItsTargetAndStored() throws Exception {
		// A special reward armed with a target of 2 stars: one stored star yesterday plus today's
		// tap reaches it.
		second.useSuperReward = 1;
		second.super_reward = "去公园";
		second.starnum = 2;
		second.syncflag = "2"; // the target, as BehaviourEdActivity stores it
		db.addStar(CHILD, SECOND, 0, day(1));
		start();
		assertEquals("去公园", text(row(0, 1), R.id.tv_rewardContent));
		tap(star(row(0, 1), 0));
		// The tap reaching the target opens the question dialog, and yes answers it.
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes));

		// The special reward is stored with type "1", apart from cups, which use "0".
		List<RewardBean> specials = db.queryReward(CHILD, "1");
		assertEquals(1, specials.size());
		assertEquals("去公园", specials.get(0).rewardContent);
		assertEquals("2", specials.get(0).starnum);
		// Index 1 is SECOND. Once given, the special reward is disarmed and the row shows the
		// remark again.
		assertEquals(0, db.queryBehaviorByIsUse(1, CHILD).get(1).useSuperReward);
		assertEquals("做完再玩", text(row(0, 1), R.id.tv_rewardContent));

		Dialog reward = ShadowDialog.getLatestDialog();
		// This reward dialog hides btn_ok, and its tv_bin leads to DataParticularsActivity, which
		// shows the child's nickname.
		assertEquals(View.GONE, reward.findViewById(R.id.btn_ok).getVisibility());
		tap(reward.findViewById(R.id.tv_bin));
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals(DataParticularsActivity.class.getName(), details.getComponent().getClassName());
		DataParticularsActivity page = Robolectric.buildActivity(DataParticularsActivity.class, details).setup().get();
		assertEquals("Baby", text(page.getWindow().getDecorView(), R.id.et_nickname));
	}

	@Test
	public void firstUseShowsTheAddTipAndTheLoginBarAndTip() throws Exception {
		start();
		View tab = activity.getSupportFragmentManager().findFragmentByTag("好行为").getView();
		// The add row is kept across taps to check that its tip hides.
		View addRow = row(0, 2);
		// On first use the add tip and the tab's ll bar show, and the login tip stays hidden until
		// the first star is added.
		assertEquals(View.VISIBLE, addRow.findViewById(R.id.iv_addtishi).getVisibility());
		assertEquals(View.VISIBLE, tab.findViewById(R.id.ll).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.main_login_tishi_layout).getVisibility());

		tap(star(row(0, 1), 0)); // the first star
		assertEquals(View.VISIBLE, activity.findViewById(R.id.main_login_tishi_layout).getVisibility());

		// Tapping add hides the tip for good, stores addbehavior and opens BehaviourEdActivity
		// with action 0.
		tap(addRow.findViewById(R.id.iv_add));
		assertEquals(View.GONE, addRow.findViewById(R.id.iv_addtishi).getVisibility());
		assertTrue(SharedPreferencesUtil.getBoolean("addbehavior", false));
		Intent add = shadowOf(activity).getNextStartedActivity();
		assertEquals(BehaviourEdActivity.class.getName(), add.getComponent().getClassName());
		assertEquals(0, add.getIntExtra("action_addedit_behaviour", -1));
	}
}
