package air.com.bobi.kidstar.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import air.com.bobi.kidstar.TestState;
import air.com.bobi.kidstar.activity.MainActivity;
import air.com.bobi.kidstar.adapter.VpDateAdapter;
import air.com.bobi.kidstar.bean.BehaviorBean;
import air.com.bobi.kidstar.db.DbManager;
import air.com.bobi.kidstar.tools.Tools;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bobi.kidstar.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The good-behaviour tab of MainActivity: week pages of stars, taps on the day stars, the lock, cups. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class GoodBehaviourFragmentTest {
	/** The child and behaviour a new install starts with (DbHelper). */
	private static final String CHILD = "00000000", FIRST = "不挑食", SECOND = "做作业";
	private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
	private DbManager db;
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		TestState.reset();
		for (int raw : new int[] { R.raw.addstar, R.raw.removestar, R.raw.cup }) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.bobi.kidstar/" + raw), new ShadowMediaPlayer.MediaInfo(100, 0));
		}
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(android.media.MediaPlayer player, ShadowMediaPlayer shadow) {
				players.add(shadow);
			}
		});
		db = DbManager.getInstance();
		BehaviorBean bean = new BehaviorBean();
		bean.childId = CHILD;
		bean.behName = SECOND;
		bean.behurl = "do_homework.png";
		bean.cupname = "自己做作业";
		bean.remark = "做完再玩";
		bean.isUse = 1;
		db.insertBehavior(bean);
	}

	private void start() throws InterruptedException {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		android.view.View screen = activity.getWindow().getDecorView();
		android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
		screen.draw(new android.graphics.Canvas(bitmap));
		try (java.io.FileOutputStream out = new java.io.FileOutputStream("/tmp/gb_screen.png")) { bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out); } catch (Exception e) { throw new RuntimeException(e); }
	}

	/** Lets the star views' background reads and the main looper finish. */
	private static void settle() throws InterruptedException {
		for (int i = 0; i < 8; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
	}

	private static String day(int back) {
		return Tools.getDate(Tools.getCalculateDate(new Date(), -back));
	}

	/** Row of the page `back` pages before the last one. */
	private static View row(int page, int position) {
		ListView list = (ListView) VpDateAdapter.views.get(page).findViewById(R.id.lv_goodBehavior);
		return list.getChildAt(position);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private List<Integer> sounds() {
		List<Integer> ids = new ArrayList<Integer>();
		for (ShadowMediaPlayer player : players) {
			ids.add(player.getSourceResId());
		}
		return ids;
	}

	@Test
	public void showsTheBehavioursWithTheirWeeks() throws Exception {
		db.addStar(CHILD, SECOND, 0, day(1));
		db.addStar(CHILD, SECOND, 0, day(9));
		start();
		assertEquals(FIRST, text(row(0, 0), R.id.tv_behaviour));
		assertEquals(SECOND, text(row(0, 1), R.id.tv_behaviour));
		assertEquals("星星总数:2", text(row(0, 1), R.id.tv_starNum));
		assertEquals("做完再玩", text(row(0, 1), R.id.tv_rewardContent));
		assertEquals(View.VISIBLE, row(0, 2).findViewById(R.id.ll_add).getVisibility());
		assertEquals(R.drawable.add_star, shadowOf(((android.widget.ImageView) row(0, 1).findViewById(R.id.iv_star6)).getDrawable()).getCreatedFromResId());

		ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_date);
		pager.setCurrentItem(VpDateAdapter.maxPagerSize - 2, false);
		settle();
		assertEquals(R.drawable.add_star, shadowOf(((android.widget.ImageView) row(1, 1).findViewById(R.id.iv_star5)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void tapsAddTurnAndRemoveAStar() throws Exception {
		start();
		View today = row(0, 0).findViewById(R.id.iv_star7);
		today.performClick();
		settle();
		assertEquals(0, db.queryAddStar(CHILD, FIRST, day(0)).starType);
		assertEquals("星星总数:1", text(row(0, 0), R.id.tv_starNum));
		today.performClick();
		settle();
		assertEquals(1, db.queryAddStar(CHILD, FIRST, day(0)).starType);
		today.performClick();
		settle();
		assertNull(db.queryAddStar(CHILD, FIRST, day(0)));
		System.out.println("SOUNDS " + sounds());
	}
}
