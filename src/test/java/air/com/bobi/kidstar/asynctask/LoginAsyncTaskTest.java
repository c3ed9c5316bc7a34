package air.com.bobi.kidstar.asynctask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.com.bobi.kidstar.TestState;
import air.com.bobi.kidstar.activity.MainActivity;
import air.com.bobi.kidstar.activity.ThirdPartyLoginActivity;
import air.com.bobi.kidstar.controller.dao.RelationDao;
import air.com.bobi.kidstar.controller.dao.UserDao;
import air.com.bobi.kidstar.controller.utils.SharedPreferencesUtil;
import air.com.bobi.kidstar.db.DbManager;

import android.os.Looper;

import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.login.LoginListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.AppServer;

/** The phone login against the server stand-in: a wrong password is refused, the right one enters the app. */
@RunWith(RobolectricTestRunner.class)
public class LoginAsyncTaskTest {
	private static final String PHONE = "13600000004";

	@Test
	public void logsInOnlyWithTheRegisteredPassword() throws Exception {
		TestState.reset();
		AppServer.start();
		Map<String, String> account = new HashMap<String, String>();
		account.put("username", PHONE);
		account.put("password", "secret1");
		assertEquals("200", new UserDao().regist(account).getCode());
		final List<CommUser> communityLogins = new ArrayList<CommUser>();
		MainActivity.loginListener = new LoginListener() {
			public void onStart() {
			}

			public void onComplete(int stCode, CommUser info) {
				communityLogins.add(info);
			}
		};
		final ThirdPartyLoginActivity activity = Robolectric.buildActivity(ThirdPartyLoginActivity.class).setup().get();

		ShadowToast.reset();
		new LoginAsyncTask(activity, PHONE, "wrong12", 4).execute();
		waitFor(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(SharedPreferencesUtil.getString("user_id", null));

		new LoginAsyncTask(activity, PHONE, "secret1", 4).execute();
		waitFor(activity::isFinishing);
		assertEquals(PHONE, SharedPreferencesUtil.getString("user_id", null));
		assertTrue(SharedPreferencesUtil.isLogin());
		assertEquals(PHONE, DbManager.getInstance().getUser().userid);
		assertEquals(PHONE, communityLogins.get(0).id);
		// the account had no children on the server: it gets its first one, here and there
		assertEquals(PHONE + "_1", DbManager.getInstance().queryRelationchild(PHONE).get(0).childId);
		assertTrue(new RelationDao().getAllRelation(PHONE).getData().contains(PHONE + "_1"));
	}

	/** Runs the main looper while the app's tasks work in the background, until done() holds (20 s at most). */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
		}
		throw new AssertionError("timed out");
	}
}
