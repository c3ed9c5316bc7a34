package air.com.bobi.kidstar.asynctask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.com.bobi.kidstar.TestState;
import air.com.bobi.kidstar.activity.MainActivity;
import air.com.bobi.kidstar.activity.ThirdPartyLoginActivity;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.AppServer;

/** The phone login against the server stand-in: a wrong password is refused, the right one enters the app. */
@RunWith(RobolectricTestRunner.class)
public class LoginAsyncTaskTest {
	private static final String PHONE = "13812345678";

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
		ThirdPartyLoginActivity activity = Robolectric.buildActivity(ThirdPartyLoginActivity.class).setup().get();

		new LoginAsyncTask(activity, PHONE, "wrong12", 4).execute();
		waitUntil(activity, false);
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(SharedPreferencesUtil.getString("user_id", null));

		new LoginAsyncTask(activity, PHONE, "secret1", 4).execute();
		waitUntil(activity, true);
		assertEquals(PHONE, SharedPreferencesUtil.getString("user_id", null));
		assertTrue(SharedPreferencesUtil.isLogin());
		assertEquals(PHONE, DbManager.getInstance().getUser().userid);
		assertEquals(PHONE, communityLogins.get(0).id);
	}

	/** Runs the main looper while the tasks work in the background: until the screen finishes, or a toast shows. */
	private static void waitUntil(ThirdPartyLoginActivity activity, boolean finished) throws InterruptedException {
		ShadowToast.reset();
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			if (finished ? activity.isFinishing() : ShadowToast.shownToastCount() > 0) {
				return;
			}
			Thread.sleep(20);
		}
	}
}
