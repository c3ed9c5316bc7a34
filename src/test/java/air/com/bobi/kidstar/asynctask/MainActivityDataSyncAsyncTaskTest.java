package air.com.bobi.kidstar.asynctask;

import static air.com.bobi.kidstar.asynctask.LoginAsyncTaskTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import air.com.bobi.kidstar.TestState;
import air.com.bobi.kidstar.activity.GetYZMActivityTest;
import air.com.bobi.kidstar.activity.MainActivity;
import air.com.bobi.kidstar.activity.SettingActivityNew;
import air.com.bobi.kidstar.activity.ThirdPartyLoginActivity;
import air.com.bobi.kidstar.bean.ChildBean;
import air.com.bobi.kidstar.controller.dao.UserDao;
import air.com.bobi.kidstar.controller.utils.SharedPreferencesUtil;
import air.com.bobi.kidstar.db.DbManager;
import air.com.bobi.kidstar.tools.DataUtil;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.bobi.kidstar.R;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.AppServer;

/** Sync while logged in: Back uploads each child with its version, logout uploads and then logs out. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityDataSyncAsyncTaskTest {

	/** A new account, logged in on the login screen; gives its first child's id. */
	private static String logIn(String phone) throws Exception {
		TestState.reset();
		AppServer.start();
		Map<String, String> account = new HashMap<String, String>();
		account.put("username", phone);
		account.put("password", "secret1");
		new UserDao().regist(account);
		return logInAgain(phone);
	}

	private static String logInAgain(String phone) throws Exception {
		ThirdPartyLoginActivity login = GetYZMActivityTest.loginScreen().get();
		((EditText) login.findViewById(R.id.edit_username)).setText(phone);
		((EditText) login.findViewById(R.id.edit_password)).setText("secret1");
		login.findViewById(R.id.btn_login).performClick();
		waitFor(login::isFinishing);
		return phone + "_1";
	}

	private static ChildBean child(String phone) {
		return DbManager.getInstance().queryRelationchild(phone).get(0);
	}

	private static void rename(String childId, String name) {
		ChildBean bean = DbManager.getInstance().queryChildById(childId);
		bean.childNickname = name;
		DbManager.getInstance().updateChild(bean);
	}

	private static void pressBack() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitFor(main::isFinishing);
	}

	@Test
	public void backUploadsAndARefusedVersionDownloadsTheChild() throws Exception {
		String phone = "13600000003", childId = logIn(phone);
		pressBack();
		assertEquals("1", child(phone).syncversion);
		// another device uploads the child meanwhile
		Map<String, String> upload = new HashMap<String, String>();
		upload.put("mod", "index");
		upload.put("act", "upload");
		upload.put("version", "1");
		upload.put("childId", childId);
		DataUtil.uploadChildData(Robolectric.setupActivity(MainActivity.class), upload);
		rename(childId, "Renamed");

		pressBack();
		assertEquals("Baby", DbManager.getInstance().queryChildById(childId).childNickname);
		assertEquals("2", child(phone).syncversion);
	}

	@Test
	public void logoutUploadsThenLogsOut() throws Exception {
		String phone = "13600000005", childId = logIn(phone);
		rename(childId, "Uploaded");
		SettingActivityNew settings = Robolectric.buildActivity(SettingActivityNew.class).setup().get();
		settings.findViewById(R.id.btn_quit).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> settings.findViewById(R.id.ll_login).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, settings.findViewById(R.id.btn_quit).getVisibility());
		assertFalse(SharedPreferencesUtil.isLogin());
		assertEquals("1", child(phone).syncversion);

		// logging in again downloads the account's children
		rename(childId, "Local");
		logInAgain(phone);
		assertEquals("Uploaded", DbManager.getInstance().queryChildById(childId).childNickname);
	}
}
