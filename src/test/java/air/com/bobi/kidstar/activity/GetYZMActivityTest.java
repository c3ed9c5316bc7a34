/*
 * Robolectric tests for registration and for setting a new password; both go through
 * GetYZMActivity, which checks the SMS code and the two password fields. loginScreen reaches the
 * login screen the way Settings does. codeScreen builds the code screen from the intent its caller
 * started and pauses the caller. submit fills the form, presses the button and returns the toast
 * it caused. SMSSDK.getSentCode supplies the code sent to a phone, so the tests can enter it.
 */
package air.com.bobi.kidstar.activity;

import static air.com.bobi.kidstar.asynctask.LoginAsyncTaskTest.register;
import static air.com.bobi.kidstar.TestState.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.com.bobi.kidstar.TestState;
import air.com.bobi.kidstar.controller.dao.RelationDao;
import air.com.bobi.kidstar.controller.dao.UserDao;
import air.com.bobi.kidstar.controller.utils.SharedPreferencesUtil;
import air.com.bobi.kidstar.db.DbManager;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import cn.smssdk.SMSSDK;

import com.bobi.kidstar.R;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.AppServer;

/** Registration and a new password, each confirmed with the SMS code. */
@RunWith(RobolectricTestRunner.class)
public class GetYZMActivityTest {

	/** Enters code and passwords, presses the button; gives the toast shown (null: none). */
	private static String submit(Activity a, String code, String password, String repeat) throws Exception {
		((EditText) a.findViewById(R.id.edit_yzm)).setText(code);
		((EditText) a.findViewById(R.id.edit_password)).setText(password);
		((EditText) a.findViewById(R.id.edit_rpassword)).setText(repeat);
		// Toasts are reset first so the wait below reacts only to this press; the result is null
		// when the screen finished without a toast.
		ShadowToast.reset();
		a.findViewById(R.id.btn_regist).performClick();
		// The answer may come from background work, so the test waits for a toast or for the
		// screen to finish.
		waitFor(() -> ShadowToast.shownToastCount() > 0 || a.isFinishing());
		return ShadowToast.getTextOfLatestToast();
	}

	/** The code screen that from started; from goes to the back, as on a device. */
	private static ActivityController<GetYZMActivity> codeScreen(ActivityController<?> from) throws Exception {
		// The code screen may be started only after background work, so the test waits until an
		// intent is pending.
		waitFor(() -> shadowOf(from.get()).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from.get()).getNextStartedActivity();
		// The starting screen is paused as a device would pause it; the test later resumes it.
		from.pause();
		return Robolectric.buildActivity(GetYZMActivity.class, intent).setup();
	}

	/** The login screen, as Settings opens it through the community login that MainActivity answers. */
	public static ActivityController<ThirdPartyLoginActivity> loginScreen() {
		// MainActivity is built first because the Settings login button leads to main starting the
		// login screen, so the intent is taken from main.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Robolectric.buildActivity(SettingActivityNew.class).setup().get().findViewById(R.id.login).performClick();
		return Robolectric.buildActivity(ThirdPartyLoginActivity.class, shadowOf(main).getNextStartedActivity()).setup();
	}

	@Test
	public void registersANewPhoneWithTheSmsCode() throws Exception {
		String phone = "13600000001";
		TestState.reset();
		AppServer.start();
		ActivityController<ThirdPartyLoginActivity> login = loginScreen();
		// tv_regist2 switches the login screen to the registration form.
		login.get().findViewById(R.id.tv_regist2).performClick();
		((EditText) login.get().findViewById(R.id.edit_regist_phone)).setText(phone);
		login.get().findViewById(R.id.btn_regist).performClick();
		ActivityController<GetYZMActivity> yzm = codeScreen(login);
		// The code is the one sent to the phone with country code 86.
		String code = SMSSDK.getSentCode("86", phone);

		// A "1" is appended to make the code wrong. The next checks give a 5-character password,
		// then two different passwords.
		assertEquals("验证码错误", submit(yzm.get(), code + "1", "secret1", "secret1"));
		assertEquals("密码不能少于6位", submit(yzm.get(), code, "12345", "12345"));
		assertEquals("两次输入的密码不一致", submit(yzm.get(), code, "secret1", "secret2"));
		submit(yzm.get(), code, "secret1", "secret1");
		assertTrue(yzm.get().isFinishing());
		// The code screen is destroyed before the login state and the stored user are checked.
		yzm.pause().stop().destroy();
		assertTrue(SharedPreferencesUtil.isLogin());
		assertEquals(phone, DbManager.getInstance().getUser().userid);
		// the default child is now the account's, and on the server
		assertEquals(phone + "_1", DbManager.getInstance().queryRelationchild(phone).get(0).childId);
		assertTrue(new RelationDao().getAllRelation(phone).getData().contains(phone + "_1"));

		// the same phone again: the dialog says it is registered
		login.resume();
		login.get().findViewById(R.id.btn_regist).performClick();
		// The registered-phone message is shown in a dialog, which the test waits for.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && login.get().getString(R.string.login_msg5)
				.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
	}

	@Test
	public void aNewPasswordReplacesTheOldOne() throws Exception {
		String phone = "13600000002";
		// register sets up the phone's account before the reset flow starts.
		register(phone);
		ActivityController<ThirdPartyLoginActivity> login = loginScreen();
		login.get().findViewById(R.id.tv_findpsw).performClick();
		// The login screen is paused as FindPasswordActivity covers it.
		login.pause();
		ActivityController<FindPasswordActivity> find = Robolectric
				.buildActivity(FindPasswordActivity.class, shadowOf(login.get()).getNextStartedActivity()).setup();
		((EditText) find.get().findViewById(R.id.edit_phone)).setText(phone);
		find.get().findViewById(R.id.btn_next).performClick();
		ActivityController<GetYZMActivity> yzm = codeScreen(find);

		submit(yzm.get(), SMSSDK.getSentCode("86", phone), "newpass", "newpass");
		yzm.pause().stop().destroy();
		assertTrue(SharedPreferencesUtil.isLogin());
		Map<String, String> account = new HashMap<String, String>();
		account.put("username", phone);
		account.put("password", "newpass");
		// These lines compare AppServer's login answers for both passwords: the new password gives
		// "error":"1" and the old one "error":"0".
		assertTrue(new UserDao().login(account).getData().contains("\"error\":\"1\""));
		account.put("password", "secret1");
		assertTrue(new UserDao().login(account).getData().contains("\"error\":\"0\""));
	}
}
