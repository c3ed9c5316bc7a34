package air.com.bobi.kidstar.asynctask;

import static air.com.bobi.kidstar.TestState.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import air.com.bobi.kidstar.TestState;
import air.com.bobi.kidstar.activity.GetYZMActivityTest;
import air.com.bobi.kidstar.activity.ThirdPartyLoginActivity;
import air.com.bobi.kidstar.controller.dao.RelationDao;
import air.com.bobi.kidstar.controller.dao.UserDao;
import air.com.bobi.kidstar.controller.utils.SharedPreferencesUtil;
import air.com.bobi.kidstar.db.DbManager;
import air.com.bobi.kidstar.tools.DataUtil;

import android.widget.EditText;

import com.bobi.kidstar.R;
import com.umeng.comm.core.utils.CommonUtils;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.AppServer;

/** The phone login against the server stand-in: a wrong password is refused, the right one enters the app. */
@RunWith(RobolectricTestRunner.class)
public class LoginAsyncTaskTest {

	@Test
	public void logsInOnlyWithTheRegisteredPassword() throws Exception {
		String phone = "13600000004";
		register(phone);
		logIn(phone, "wrong12");
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(SharedPreferencesUtil.getString("user_id", null));

		ThirdPartyLoginActivity login = logIn(phone, "secret1");
		assertTrue(login.isFinishing());
		assertTrue(SharedPreferencesUtil.isLogin());
		assertEquals(phone, DbManager.getInstance().getUser().userid);
		assertEquals(phone, CommonUtils.getLoginUser(login).id);
		// the account had no children on the server: it gets its first one, here and there
		assertEquals(phone + "_1", DbManager.getInstance().queryRelationchild(phone).get(0).childId);
		assertTrue(new RelationDao().getAllRelation(phone).getData().contains(phone + "_1"));
	}

	/** A records file the server lost fails the download only: the login still ends, and the device keeps its records. */
	@Test
	public void aFileTheServerLostKeepsTheDevicesRecords() throws Exception {
		String phone = "13600000006", childId = "00000000";
		register(phone);
		uploadFor(phone, childId);
		AppServer.start().lose(childId, "reward.csv");

		assertTrue(logIn(phone, "secret1").isFinishing());
		assertEquals("Baby", DbManager.getInstance().queryChildById(childId).childNickname);
	}

	/** The account holds the new install's child with its records, as if uploaded from another device. */
	public static void uploadFor(String phone, String childId) throws Exception {
		new RelationDao().addRelation(childId, phone);
		Map<String, String> upload = new HashMap<String, String>();
		upload.put("mod", "index");
		upload.put("act", "upload");
		upload.put("version", "0");
		upload.put("childId", childId);
		assertEquals("200", DataUtil.uploadChildData(RuntimeEnvironment.getApplication(), upload).getCode());
	}

	/** A new install, and an account with the password "secret1" on the server. */
	public static void register(String phone) throws Exception {
		TestState.reset();
		AppServer.start();
		Map<String, String> account = new HashMap<String, String>();
		account.put("username", phone);
		account.put("password", "secret1");
		assertEquals("200", new UserDao().regist(account).getCode());
	}

	/** Logs in on the login screen opened from Settings; returns once it closed or gave a toast. */
	public static ThirdPartyLoginActivity logIn(String phone, String password) throws Exception {
		ThirdPartyLoginActivity login = GetYZMActivityTest.loginScreen().get();
		((EditText) login.findViewById(R.id.edit_username)).setText(phone);
		((EditText) login.findViewById(R.id.edit_password)).setText(password);
		ShadowToast.reset();
		login.findViewById(R.id.btn_login).performClick();
		waitFor(() -> login.isFinishing() || ShadowToast.shownToastCount() > 0);
		return login;
	}
}
