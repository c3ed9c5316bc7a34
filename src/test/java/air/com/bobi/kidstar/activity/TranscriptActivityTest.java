/*
 * Tests TranscriptActivity, which shows per-competence scores for a child whose device account is
 * bound. bound logs in and binds the child both on the server and in the local database. open
 * builds the screen and waits for its list adapter, and text joins view texts for comparison. The
 * tests cover scores held by AppServer, one score bar per competence, and a device with no
 * lessons.
 */
package air.com.bobi.kidstar.activity;

import static air.com.bobi.kidstar.activity.DataParticularsActivityTest.login;
import static air.com.bobi.kidstar.TestState.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import air.com.bobi.kidstar.bean.ChildBean;
import air.com.bobi.kidstar.controller.dao.ChildDao;
import air.com.bobi.kidstar.db.DbManager;

import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bobi.kidstar.R;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.AppServer;

/** The transcript of a child whose learning device reported lessons, and of one whose device reported none. */
@RunWith(RobolectricTestRunner.class)
public class TranscriptActivityTest {

	/** Logged in with the first child bound to the device, on the server and on the phone. */
	private static void bound(String user, String account) throws Exception {
		// The first child's id is the user plus "_1", as used by the bind and query below.
		login(user);
		new ChildDao().bind(user + "_1", account);
		ChildBean child = DbManager.getInstance().queryChildById(user + "_1");
		child.bobi1 = account;
		// The local child must carry the same account as the server binding, or the screen would
		// not see the device.
		DbManager.getInstance().updateChild(child);
	}

	private static TranscriptActivity open(Intent intent) throws Exception {
		TranscriptActivity transcript = Robolectric.buildActivity(TranscriptActivity.class, intent).setup().get();
		// Scores load asynchronously; the adapter appears only once they have arrived.
		waitFor(() -> ((ListView) transcript.findViewById(R.id.list)).getAdapter() != null);
		return transcript;
	}

	/**
	 * Joins each view's text with a space and trims the end, so "图形" and "90%" become "图形 90%".
	 */
	private static String text(View view, int... ids) {
		String text = "";
		for (int id : ids) {
			text += ((TextView) view.findViewById(id)).getText() + " ";
		}
		return text.trim();
	}

	@Test
	public void showsTheScoresTheServerHolds() throws Exception {
		bound("13500000004", "bs0100");
		AppServer server = AppServer.start();
		server.addScore("bs0100", "2016-03-06 09:00:00", 30, "听觉", 60);
		server.addScore("bs0100", "2016-03-07 10:00:00", 40, "听觉", 80);
		server.addScore("bs0100", "2016-03-07 10:30:00", 45, "图形", 90);
		// From these four scores the list has two rows. 图形 at 90% comes first, and 听觉 shows the
		// mean of 60 and 80, which is 70%. 创意 has no row; it is shown outside the list.
		server.addScore("bs0100", "2016-03-07 10:40:00", 45, "创意", 1);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView drawer = (ListView) main.findViewById(R.id.lv_child);
		// The first drawer row's bind button opens the transcript; 300 ms of idling lets it start
		// before the intent is read.
		drawer.getAdapter().getView(0, null, drawer).findViewById(R.id.btn_bind).performClick();
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		TranscriptActivity transcript = open(shadowOf(main).getNextStartedActivity());

		ListView all = (ListView) transcript.findViewById(R.id.list);
		assertEquals(2, all.getAdapter().getCount());
		assertEquals("图形 90%", text(all.getAdapter().getView(0, null, all), R.id.stytle_name, R.id.tv_baifenbi));
		assertEquals("听觉 70%", text(all.getAdapter().getView(1, null, all), R.id.stytle_name, R.id.tv_baifenbi));
		View screen = transcript.getWindow().getDecorView();
		assertEquals("45% 1次", text(screen, R.id.tv_progress_empty, R.id.tv_chuangyi_num));
		assertEquals("2016年3月07日学习了2课，各智力正确率如下：", text(screen, R.id.study_time));

		all.performItemClick(null, 0, 0);
		// Row 0, 图形, is opened with the competence extra "tuxing".
		assertEquals("tuxing", shadowOf(transcript).getNextStartedActivity().getStringExtra("competence"));
		transcript.findViewById(R.id.rb_2).performClick();
		// The second radio button shows the ll section.
		assertEquals(View.VISIBLE, transcript.findViewById(R.id.ll).getVisibility());
	}

	/** Five competences: each bar shows its own score, the fifth too (it shares the fourth's colour). */
	@Test
	public void eachBarShowsItsOwnScore() throws Exception {
		bound("13500000006", "bs0300");
		String[] names = { "听觉", "视觉", "图形", "辨别", "规则" };
		for (int i = 0; i < names.length; i++) {
			// Five competences with scores of 90, 80, 70, 60 and 50 on one day.
			AppServer.start().addScore("bs0300", "2016-03-07 10:00:00", 40, names[i], 90 - 10 * i);
		}
		ListView all = (ListView) open(new Intent().putExtra("childId", "13500000006_1")).findViewById(R.id.list);
		View[] rows = new View[names.length];
		for (int i = 0; i < rows.length; i++) {
			// All rows are built first, so a later getView cannot change an earlier row's bar.
			rows[i] = all.getAdapter().getView(i, null, all);
		}
		for (int i = 0; i < rows.length; i++) {
			LayerDrawable bar = (LayerDrawable) ((ProgressBar) rows[i].findViewById(R.id.progressBar)).getProgressDrawable();
			// Each bar's progress layer level is score × 100, for example 9000 for 90, the fifth
			// row too.
			assertEquals((90 - 10 * i) * 100, bar.findDrawableByLayerId(android.R.id.progress).getLevel());
		}
	}

	@Test
	public void aDeviceWithoutLessonsShowsNoData() throws Exception {
		bound("13500000005", "bs0200");
		// No scores are added for this device, so the screen opens with nothing to list.
		TranscriptActivity transcript = open(new Intent().putExtra("childId", "13500000005_1"));
		assertEquals(View.VISIBLE, transcript.findViewById(R.id.tv_chuangyi_empty).getVisibility());
		assertEquals("还没有进行学习", text(transcript.getWindow().getDecorView(), R.id.empty_gridView));
		assertEquals(View.VISIBLE, transcript.findViewById(R.id.empty_gridView).getVisibility());
	}
}
