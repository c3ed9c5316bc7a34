package air.com.bobi.kidstar.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import air.com.bobi.kidstar.TestState;
import air.com.bobi.kidstar.bean.RewardBean;
import air.com.bobi.kidstar.dialog.MaxBehaviourDialog;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

/** The rules the star, cup and behaviour jobs rest on, on the app's own database. */
@RunWith(RobolectricTestRunner.class)
public class DbManagerTest {
	private static final String CHILD = "13800000000_1";
	private static final String BEH = "刷牙";
	private DbManager db;

	@Before
	public void setUp() throws Exception {
		// The singleton outlives a test, but each test has a new app and data directory.
		Field instance = DbManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		db = DbManager.getInstance();
	}

	private static String day(int d) {
		return String.format("2015-09-%02d", d);
	}

	@Test
	public void starAddedTurnedToMinusThenRemovedForADay() {
		assertTrue(db.addStar(CHILD, BEH, 0, day(1)));
		assertEquals(0, db.queryAddStar(CHILD, BEH, day(1)).starType);
		assertEquals(1L, (long) db.queryStarSum(BEH, CHILD));

		assertTrue(db.updateStarType(CHILD, day(1), BEH, 1));
		assertEquals(1, db.queryAddStar(CHILD, BEH, day(1)).starType);
		assertEquals(-1L, (long) db.queryNoLockStar(BEH, CHILD));

		assertTrue(db.dltStar(CHILD, day(1), BEH));
		assertNull(db.queryAddStar(CHILD, BEH, day(1)));
		assertEquals(0L, (long) db.queryStarSum(BEH, CHILD));
	}

	@Test
	public void tenStarsLockIntoACupThatWaitsForExchange() {
		// 5 added, 1 taken away, 7 added: the net reaches ten on day 12, day 13 stays open
		for (int d = 1; d <= 13; d++) {
			db.addStar(CHILD, BEH, d == 6 ? 1 : 0, day(d));
		}
		assertTrue(db.updateLock(CHILD, BEH));
		assertEquals(1, db.queryAddStar(CHILD, BEH, day(12)).islock);
		assertEquals(0, db.queryAddStar(CHILD, BEH, day(13)).islock);
		assertEquals(1L, (long) db.queryNoLockStar(BEH, CHILD));

		assertTrue(db.insertReward(new RewardBean(CHILD, BEH, "去公园", "0", "自己刷牙")));
		List<RewardBean> cups = db.queryReward(CHILD, "0");
		assertEquals(1, cups.size());
		assertEquals("自己刷牙", cups.get(0).cupname);
		assertEquals(1, db.queryCupNum(CHILD));

		assertTrue(db.updateReward("1", "" + cups.get(0).id, "去公园"));
		assertTrue(db.queryReward(CHILD, "0").isEmpty());
		assertEquals(1, db.queryAllCupNum(CHILD));
	}

	@Test
	public void behaviourNotStoredReadsAsNoStars() {
		// the star taps and reward dialogs read these; a name the child hasn't stored reads "0"
		assertEquals("0", db.queryBehaviorStarnumChildid(CHILD, BEH));
		assertEquals("0", db.queryBehaviorSyncflagByChildid(TestState.customBehaviour(CHILD, BEH)));
	}

	@Test
	public void bobiOfAParentsChildIsStored() {
		// the first launch's child 00000000 belongs to the default parent 000000
		assertTrue(db.updateBobi("00000000", "000000", "2", "80"));
		assertEquals("80", db.queryChildById("00000000").bobi2);
	}

	@Test
	public void atMostTenBehavioursInUse() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		for (int i = 1; i <= 10; i++) {
			assertTrue(db.replaceBehavior(TestState.customBehaviour(CHILD, "行为" + i), activity));
		}
		assertFalse(db.replaceBehavior(TestState.customBehaviour(CHILD, "行为11"), activity));
		assertTrue(ShadowDialog.getLatestDialog() instanceof MaxBehaviourDialog);
		assertEquals(10, db.queryBehaviorByIsUse(1, CHILD).size());

		// editing one in use still works; one put out of use frees a place
		assertTrue(db.replaceBehavior(TestState.customBehaviour(CHILD, "行为1"), activity));
		assertTrue(db.updateBehavionrIsUse(CHILD, "行为1"));
		assertTrue(db.replaceBehavior(TestState.customBehaviour(CHILD, "行为11"), activity));
	}
}
