/*
 * Robolectric tests that drive MainActivity and BehaviourEdActivity only through their views. Each
 * test starts from a new-install state (TestState.reset, then a fresh DbManager) and may seed rows
 * before building MainActivity. The good-behaviour list is reached through VpDateAdapter.views,
 * and a tap opens the editor. The editor is built from MainActivity's next started intent, and
 * settle waits for its background loads. Assertions check both the views and the rows stored in
 * the database; the helpers poll the main looper with real sleeps because some of the loading runs
 * on other threads.
 */
package air.com.bobi.kidstar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.com.bobi.kidstar.TestState;
import air.com.bobi.kidstar.adapter.VpDateAdapter;
import air.com.bobi.kidstar.adapter.VpIconItemAdapter;
import air.com.bobi.kidstar.bean.BehaviorBean;
import air.com.bobi.kidstar.bean.BehaviorDictionaryBean;
import air.com.bobi.kidstar.db.DbManager;
import air.com.bobi.kidstar.dialog.AskRewardDialog;
import air.com.bobi.kidstar.dialog.DeleteBehaviorDialog;
import air.com.bobi.kidstar.dialog.MaxBehaviourDialog;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bobi.kidstar.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Adding, editing and deleting behaviours in BehaviourEdActivity, opened from the good-behaviour tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class BehaviourEdActivityTest {
	/** The child and behaviour a new install starts with (DbHelper). */
	private static final String CHILD = "00000000", FIRST = "不挑食";
	/**
	 * Taken after the reset so it is the new instance; used to seed rows before startMain and to
	 * read them back afterwards.
	 */
	private DbManager db;
	/**
	 * Set by startMain; open reads this activity's next started intent, so startMain must run
	 * first.
	 */
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		// This must run before getInstance, or the static instance left by an earlier test would
		// be reused.
		TestState.reset();
		db = DbManager.getInstance();
	}

	@Test
	public void addsAnOfferedAndACustomBehaviour() throws Exception {
		startMain();
		BehaviourEdActivity ed = open(addButton());
		// the icon pages' three rows and their dots fit the screen
		GridView first = page(ed, 0);
		// If the last cell ends within the grid's height, all rows are visible without scrolling.
		assertTrue(first.getChildAt(first.getCount() - 1).getBottom() <= first.getHeight());
		ViewGroup pages = (ViewGroup) ed.findViewById(R.id.behaviored_behaviorviewpagerlayout);
		assertTrue(pages.getChildAt(1).getHeight() > 0 && pages.getChildAt(1).getBottom() <= pages.getHeight());
		// An offered behaviour that is not in use yet is saved under its own name with type 0.
		pick(ed, "刷牙");
		text(ed, R.id.et_remark).setText("早晚各一次");
		save(ed);
		assertTrue(ed.isFinishing());

		ed = open(addButton());
		pick(ed, FIRST); // in use already: offered under a new name, as a custom one
		assertEquals(FIRST + "1", text(ed, R.id.et_behName).getText().toString());
		// The custom entry fills in the default name 新行为.
		pick(ed, "自定义");
		assertEquals("新行为", text(ed, R.id.et_behName).getText().toString());
		// An empty name is refused with a toast, and the editor stays open.
		text(ed, R.id.et_behName).setText("");
		save(ed);
		assertEquals("行为名称不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(ed.isFinishing());
		text(ed, R.id.et_behName).setText("整理书包");
		save(ed);

		// The tab lists the behaviours in the order they were added, after the one a new install
		// starts with.
		assertEquals(Arrays.asList(FIRST, "刷牙", "整理书包"), shown());
		Map<String, BehaviorBean> stored = stored();
		assertEquals(0, stored.get("刷牙").type);
		assertEquals("早晚各一次", stored.get("刷牙").remark);
		assertEquals(1, stored.get("整理书包").type);
	}

	@Test
	public void editsTheRemarkAndArmsASpecialReward() throws Exception {
		startMain();
		// Tapping the icon of an existing row opens the editor in edit mode, where the name cannot
		// be changed.
		BehaviourEdActivity ed = open(row(FIRST).findViewById(R.id.iv_behaviour));
		assertFalse(text(ed, R.id.et_behName).isEnabled());
		text(ed, R.id.et_remark).setText("多吃青菜");
		// Turning on the super reward without its text blocks the save.
		ed.findViewById(R.id.cb_superReward).performClick();
		save(ed); // the reward's text is still empty
		assertEquals("请填写超级奖励内容", ShadowToast.getTextOfLatestToast());

		ed.findViewById(R.id.rl_starSum).performClick();
		PopupWindow stars = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView numbers = (ListView) stars.getContentView().findViewById(R.id.lv_num);
		numbers.performItemClick(null, 0, 0); // "1"
		// Choosing a number closes the popup and copies the number into tv_starSum.
		assertFalse(stars.isShowing());
		assertEquals("1", text(ed, R.id.tv_starSum).getText().toString());
		text(ed, R.id.et_content).setText("去游乐园");
		save(ed);

		assertTrue(ed.isFinishing());
		assertEquals("去游乐园", ((TextView) row(FIRST).findViewById(R.id.tv_rewardContent)).getText().toString());
		BehaviorBean stored = stored().get(FIRST);
		assertEquals("多吃青菜", stored.remark);
		assertEquals(1, stored.useSuperReward);
		assertEquals("1", db.queryBehaviorSyncflagByChildid(stored));
		// one star is all this reward asks: the first tap offers it
		row(FIRST).findViewById(R.id.iv_star7).performClick();
		// One looper step lets the reward dialog show.
		idle();
		assertTrue(ShadowDialog.getLatestDialog() instanceof AskRewardDialog);
	}

	@Test
	public void deletesFromTheTabAndACustomOneFromTheIconPages() throws Exception {
		// Seeded before MainActivity is built, so the tab shows it from the start.
		db.insertBehavior(TestState.customBehaviour(CHILD, "整理书包"));
		startMain();
		BehaviourEdActivity ed = open(row(FIRST).findViewById(R.id.iv_behaviour));
		pick(ed, FIRST);
		ed.findViewById(R.id.iv_dlt).performClick();
		// Cancel only closes the dialog; the second tap must still open a new one.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
		ed.findViewById(R.id.iv_dlt).performClick(); // a second try after a Cancel
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof DeleteBehaviorDialog);
		dialog.findViewById(R.id.btn_ok).performClick();
		assertEquals("已删除", ShadowToast.getTextOfLatestToast());
		assertTrue(ed.isFinishing());
		assertEquals(Arrays.asList("整理书包"), shown());
		// Deleting from the tab keeps the row in the database and only sets isUse to 0.
		assertEquals(0, stored().get(FIRST).isUse);

		ed = open(addButton());
		// Custom behaviours that are not in use are offered on the second icon page.
		GridView page = page(ed, 1);
		int at = positionOf(page, "整理书包");
		// The long-click listener is called directly, with the position also as the id; it shows
		// the delete dot on that cell.
		page.getOnItemLongClickListener().onItemLongClick(page, page.getChildAt(at), at, at);
		View dot = page.getChildAt(at).findViewById(R.id.iv_dot);
		assertEquals(View.VISIBLE, dot.getVisibility());
		dot.performClick();
		assertEquals("成功删除！！！", ShadowToast.getTextOfLatestToast());
		// The pages reload after the delete, so they are looked up again.
		settle(ed);
		assertEquals(-1, positionOf(page(ed, 1), "整理书包"));
		assertEquals(new ArrayList<String>(), shown());
		// Deleting from the icon page removes the name from the database, unlike deleting from the
		// tab.
		assertFalse(db.queryBehaviorNameByChildid(CHILD).contains("整理书包"));
	}

	/** Eleven custom behaviours put up a third icon page; one, from another phone, has an icon this app lacks. */
	@Test
	public void aThirdIconPageAndAnUnknownIcon() throws Exception {
		for (int i = 1; i <= 11; i++) {
			BehaviorBean bean = TestState.customBehaviour(CHILD, "自定" + i);
			bean.isUse = 0;
			// Only the first of the eleven gets a different icon name; the rest keep
			// user_defined.png.
			bean.behurl = i == 1 ? "read_aloud.png" : bean.behurl;
			db.insertBehavior(bean);
		}
		startMain();
		BehaviourEdActivity ed = open(addButton());
		GridView second = page(ed, 1), third = page(ed, 2);
		third.performItemClick(third.getChildAt(0), 0, 0);
		// a tap on the third page leaves the names of the second as they were: 穿衣 is not in use
		TextView name = (TextView) second.getChildAt(positionOf(second, "穿衣")).findViewById(R.id.tvAppName);
		// black_dark marks a behaviour that is not in use; a tap on another page must not recolour
		// it.
		assertEquals(ed.getResources().getColor(R.color.black_dark), name.getCurrentTextColor());
	}

	@Test
	public void anEleventhBehaviourInUseIsRefused() throws Exception {
		// Nine more in use plus the install's own behaviour make ten, the limit the test checks.
		for (int i = 2; i <= 10; i++) {
			db.insertBehavior(TestState.customBehaviour(CHILD, "行为" + i));
		}
		startMain();
		BehaviourEdActivity ed = open(addButton());
		pick(ed, "刷牙");
		save(ed);
		// The eleventh is refused with a dialog and a toast, and the stored count stays at ten.
		assertTrue(ShadowDialog.getLatestDialog() instanceof MaxBehaviourDialog);
		assertEquals("失败了", ShadowToast.getTextOfLatestToast());
		assertFalse(ed.isFinishing());
		assertEquals(10, db.queryBehaviorByIsUse(1, CHILD).size());

		// one removed (nine), another added (ten): the removed one may not come back as an eleventh
		db.updateBehavionrIsUse(CHILD, FIRST);
		// The same open editor saves 刷牙 again; with one slot free it now succeeds and the count is
		// ten again.
		save(ed);
		assertTrue(ed.isFinishing());
		ed = open(addButton());
		// Bringing the removed behaviour back would make eleven.
		pick(ed, FIRST);
		save(ed);
		assertTrue(ShadowDialog.getLatestDialog() instanceof MaxBehaviourDialog);
		assertEquals(10, db.queryBehaviorByIsUse(1, CHILD).size());
	}

	/** Closed and opened again at once: the old screen goes only after the new one has started. */
	@Test
	public void aReopenedEditorSavesAfterTheOldOneGoes() throws Exception {
		startMain();
		addButton().performClick();
		ActivityController<BehaviourEdActivity> old = Robolectric.buildActivity(BehaviourEdActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		settle(old.get());
		old.get().finish();
		addButton().performClick();
		BehaviourEdActivity ed = Robolectric.buildActivity(BehaviourEdActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		// The old editor is destroyed only after the new one is set up, matching the order the
		// test title describes.
		old.pause().stop().destroy();
		settle(ed);
		save(ed);
		assertTrue(ed.isFinishing());
		// Two in use means the new editor added exactly one behaviour, next to the install's own.
		assertEquals(2, db.queryBehaviorByIsUse(1, CHILD).size());
	}

	@Test
	public void trainingTipOpensAndClosesAndRewardSuggestionsShowSevenPictures() throws Exception {
		startMain();
		BehaviourEdActivity ed = open(row(FIRST).findViewById(R.id.iv_behaviour));
		View tip = ed.findViewById(R.id.llayout_tishi);
		assertEquals(View.VISIBLE, tip.getVisibility()); // shown by itself on the first open
		ed.findViewById(R.id.addbehaviour_iview_close).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // its closing animations
		assertEquals(View.GONE, tip.getVisibility());
		ed.findViewById(R.id.btn_howToTrain).performClick();
		assertEquals(View.VISIBLE, tip.getVisibility());

		ed.findViewById(R.id.iv_question).performClick();
		// The question icon starts RewardsSuggestActivity; it is built here from the editor's
		// intent.
		RewardsSuggestActivity suggest = Robolectric.buildActivity(RewardsSuggestActivity.class,
				shadowOf(ed).getNextStartedActivity()).setup().get();
		int[] ids = { R.id.rewards_suggest_iview_1, R.id.rewards_suggest_iview_2, R.id.rewards_suggest_iview_3,
				R.id.rewards_suggest_iview_4, R.id.rewards_suggest_iview_5, R.id.rewards_suggest_iview_6,
				R.id.rewards_suggest_iview_7 };
		// The pictures arrive asynchronously, so the loop waits on the last one, for up to 100
		// rounds.
		for (int i = 0; i < 100 && ((ImageView) suggest.findViewById(ids[6])).getDrawable() == null; i++) {
			idle();
			Thread.sleep(20);
		}
		for (int id : ids) {
			assertNotNull(((ImageView) suggest.findViewById(id)).getDrawable());
		}
		// A later open of the editor does not show the tip by itself.
		assertEquals(View.GONE, open(addButton()).findViewById(R.id.llayout_tishi).getVisibility());
	}

	private void startMain() throws InterruptedException {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Building runs the activity through setup; one looper step lets the tab lists lay out.
		idle();
	}

	/** Taps what opens the editor on the tab, starts the editor from the intent and lets it load. */
	private BehaviourEdActivity open(View trigger) throws InterruptedException {
		trigger.performClick();
		// Robolectric does not launch the started activity by itself, so it is built from the
		// recorded intent.
		BehaviourEdActivity ed = Robolectric.buildActivity(BehaviourEdActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		settle(ed);
		return ed;
	}

	/** Runs the main looper until the editor's background loads have filled its icon pages and name. */
	private static void settle(BehaviourEdActivity ed) throws InterruptedException {
		// The loop gives up after 250 rounds of about 20 ms without failing; later assertions fail
		// instead if loading never finished.
		for (int i = 0; i < 250 && !(pager(ed).getAdapter().getCount() > 0 && pager(ed).getChildCount() > 0
				&& text(ed, R.id.et_behName).length() > 0); i++) {
			idle();
			Thread.sleep(20);
		}
		idle();
	}

	private static ViewPager pager(BehaviourEdActivity ed) {
		return (ViewPager) ((ViewGroup) ed.findViewById(R.id.behaviored_behaviorviewpagerlayout)).getChildAt(0);
	}

	private static GridView page(BehaviourEdActivity ed, int number) {
		ViewPager pager = pager(ed);
		// The pager keeps only some pages as child views, and not in page order, so the children
		// are matched by the adapter's getPage; null means the page is not attached.
		pager.setCurrentItem(number, false);
		idle();
		for (int i = 0; i < pager.getChildCount(); i++) {
			GridView grid = (GridView) pager.getChildAt(i);
			if (((VpIconItemAdapter) grid.getAdapter()).getPage() == number) {
				return grid;
			}
		}
		return null;
	}

	private static int positionOf(GridView page, String name) {
		for (int i = 0; i < page.getCount(); i++) {
			if (((BehaviorDictionaryBean) page.getItemAtPosition(i)).behName.equals(name)) {
				return i;
			}
		}
		return -1;
	}

	/** Taps a behaviour on the editor's icon pages. */
	private static void pick(BehaviourEdActivity ed, String name) {
		// Every page is searched in order, the first match is clicked, and a name found on no page
		// fails the test.
		for (int number = 0; number < pager(ed).getAdapter().getCount(); number++) {
			GridView page = page(ed, number);
			int at = positionOf(page, name);
			if (at >= 0) {
				page.performItemClick(page.getChildAt(at), at, at);
				return;
			}
		}
		throw new AssertionError(name + " is not offered");
	}

	private static void save(BehaviourEdActivity ed) {
		// The save button is in the title bar; a looper step lets its toast, dialog or finish take
		// effect.
		ed.findViewById(R.id.tv_title_save).performClick();
		idle();
	}

	private static TextView text(BehaviourEdActivity ed, int id) {
		return (TextView) ed.findViewById(id);
	}

	private ListView tabList() {
		idle();
		// The list is found on the first view VpDateAdapter keeps in its static list.
		return (ListView) VpDateAdapter.views.get(0).findViewById(R.id.lv_goodBehavior);
	}

	private View addButton() {
		ListView list = tabList();
		// The add button sits in the list's last row.
		return list.getChildAt(list.getChildCount() - 1).findViewById(R.id.iv_add);
	}

	private View row(String name) {
		ListView list = tabList();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// Only rows whose rl_addstar is visible count as behaviour rows.
			if (row.findViewById(R.id.rl_addstar).getVisibility() == View.VISIBLE
					&& name.equals(((TextView) row.findViewById(R.id.tv_behaviour)).getText().toString())) {
				return row;
			}
		}
		throw new AssertionError(name + " is not on the tab");
	}

	/** The behaviours the tab shows, top down. */
	private List<String> shown() {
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

	private Map<String, BehaviorBean> stored() {
		Map<String, BehaviorBean> byName = new HashMap<String, BehaviorBean>();
		// This query also returns rows no longer in use; the deletion test reads isUse 0 through
		// it.
		for (BehaviorBean bean : db.queryBehaviorByIsUse(-1, CHILD)) {
			// If a name occurs twice, the later row replaces the earlier one.
			byName.put(bean.behName, bean);
		}
		return byName;
	}

	/** Runs the main looper a frame on, so that changed lists are laid out again. */
	private static void idle() {
		// Each call moves the looper 20 ms forward.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}
}
