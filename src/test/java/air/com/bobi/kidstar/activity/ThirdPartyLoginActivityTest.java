/*
 * Tests ThirdPartyLoginActivity against AppServer. The first test opens the user agreement and
 * then signs in with each of the three platform buttons in turn. It checks the login flag, the
 * stored user id, the local user and that the server reports the account as existing. The second
 * test presses login before the screen has taken the country list, and checks that the progress
 * dialog closes once the list arrives on the main looper.
 */
package air.com.bobi.kidstar.activity;

import static air.com.bobi.kidstar.TestState.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.com.bobi.kidstar.TestState;
import air.com.bobi.kidstar.controller.dao.UserDao;
import air.com.bobi.kidstar.controller.utils.SharedPreferencesUtil;
import air.com.bobi.kidstar.db.DbManager;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.bobi.kidstar.R;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.AppServer;

/** Sign-in through WeChat, Weibo and QQ makes or finds the account on the server; the agreement opens. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginActivityTest {

	@Test
	public void signsInWithEachPlatform() throws Exception {
		TestState.reset();
		AppServer.start();
		ThirdPartyLoginActivity login = GetYZMActivityTest.loginScreen().get();
		login.findViewById(R.id.tv_protocol).performClick();
		AddStarUserProtocolActivity protocol = Robolectric
				.buildActivity(AddStarUserProtocolActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		assertEquals(login.getString(R.string.userprotocol_title),
				((TextView) protocol.findViewById(R.id.tv_top_title)).getText().toString());

		// The arrays are parallel: button i is expected to sign in as users[i].
		int[] buttons = { R.id.wechat_login, R.id.weibo_login, R.id.qq_login };
		String[] users = { "wechat_wechat", "sina_sinaweibo", "qq_qq" };
		for (int i = 0; i < buttons.length; i++) {
			// The first pass reuses the screen already open; later passes need a new one because
			// each sign-in finishes its screen.
			ThirdPartyLoginActivity screen = i == 0 ? login : Robolectric.buildActivity(ThirdPartyLoginActivity.class).setup().get();
			screen.findViewById(buttons[i]).performClick();
			// Sign-in runs asynchronously and finishing the screen marks its end.
			waitFor(screen::isFinishing);
			assertTrue(SharedPreferencesUtil.isLogin());
			assertEquals(users[i], SharedPreferencesUtil.getString("user_id", null));
			assertEquals(users[i], DbManager.getInstance().getUser().userid);
			String exists = new UserDao().userIsExist(Collections.singletonMap("username", users[i])).getData();
			// The server's exists response carries "error":"1" for a known account, and the body
			// is shown if the assert fails.
			assertTrue(exists, exists.contains("\"error\":\"1\""));
		}
	}

	/** Login pressed while the country list is not there: its progress closes when the list comes. */
	@Test
	public void loginBeforeTheCountryListCameClosesItsProgressWhenItComes() throws Exception {
		TestState.reset();
		// Only create runs here, so the idle on the next line delivers the list before start and
		// resume.
		ActivityController<ThirdPartyLoginActivity> screen = Robolectric.buildActivity(ThirdPartyLoginActivity.class).create();
		shadowOf(Looper.getMainLooper()).idle(); // the list asked for in onCreate came before the screen listened
		ThirdPartyLoginActivity login = screen.start().postCreate(null).resume().visible().get();
		((EditText) login.findViewById(R.id.edit_username)).setText("13600000009");
		((EditText) login.findViewById(R.id.edit_password)).setText("secret1");
		// Because the earlier list was missed, this click asks again and shows a progress dialog.
		login.findViewById(R.id.btn_login).performClick(); // asks for the list again
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		// Idling delivers the second list, which must dismiss that dialog.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(progress.isShowing());
	}
}
