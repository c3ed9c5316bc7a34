/*
 * Tests syncing of a logged-in account's children with the server. pressBack opens MainActivity
 * and presses Back, which uploads the children and finishes. syncversion reads the first child
 * relation's version, and rename edits a child's nickname locally. One test checks that a version
 * the server refuses makes the child download again. The other checks that logout uploads before
 * logging out, and that the next login downloads the children.
 */
package air.com.bobi.kidstar.asynctask;

import static air.com.bobi.kidstar.asynctask.LoginAsyncTaskTest.logIn;
import static air.com.bobi.kidstar.asynctask.LoginAsyncTaskTest.register;
import static air.com.bobi.kidstar.TestState.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import air.com.bobi.kidstar.activity.MainActivity;
import air.com.bobi.kidstar.activity.SettingActivityNew;
import air.com.bobi.kidstar.bean.ChildBean;
import air.com.bobi.kidstar.controller.utils.SharedPreferencesUtil;
import air.com.bobi.kidstar.db.DbManager;
import air.com.bobi.kidstar.tools.DataUtil;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

import com.bobi.kidstar.R;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Sync while logged in: Back uploads each child with its version, logout uploads and then logs out. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityDataSyncAsyncTaskTest {

	/**
	 * Reads the first relation only; these accounts have a single child.
	 */
	private static String syncversion(String phone) {
		return DbManager.getInstance().queryRelationchild(phone).get(0).syncversion;
	}

	/**
	 * Returns the previous nickname so a later download can be checked against it.
	 */
	private static String rename(String childId, String name) {
		ChildBean bean = DbManager.getInstance().queryChildById(childId);
		String old = bean.childNickname;
		bean.childNickname = name;
		DbManager.getInstance().updateChild(bean);
		return old;
	}

	private static void pressBack() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back starts the sync asynchronously; finishing marks its end.
		waitFor(main::isFinishing);
	}

	@Test
	public void backUploadsAndARefusedVersionDownloadsTheChild() throws Exception {
		String phone = "13600000003", childId = phone + "_1";
		register(phone);
		logIn(phone, "secret1");
		pressBack();
		// The first upload leaves the local version at "1".
		assertEquals("1", syncversion(phone));
		// another device uploads the child meanwhile
		Map<String, String> upload = new HashMap<String, String>();
		upload.put("mod", "index");
		upload.put("act", "upload");
		upload.put("version", "1");
		upload.put("childId", childId);
		// An upload at version 1 from elsewhere moves the server ahead of the phone's copy.
		DataUtil.uploadChildData(Robolectric.setupActivity(MainActivity.class), upload);
		// A local edit that the coming sync should discard.
		String name = rename(childId, "Renamed");

		pressBack();
		assertEquals(name, DbManager.getInstance().queryChildById(childId).childNickname);
		// The refused upload made the phone download the child, which restores the old name and
		// moves the version to "2".
		assertEquals("2", syncversion(phone));
	}

	@Test
	public void logoutUploadsThenLogsOut() throws Exception {
		String phone = "13600000005", childId = phone + "_1";
		register(phone);
		logIn(phone, "secret1");
		rename(childId, "Uploaded");
		SettingActivityNew settings = Robolectric.buildActivity(SettingActivityNew.class).setup().get();
		settings.findViewById(R.id.btn_quit).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Logout has finished once the login section shows again.
		waitFor(() -> settings.findViewById(R.id.ll_login).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, settings.findViewById(R.id.btn_quit).getVisibility());
		assertFalse(SharedPreferencesUtil.isLogin());
		// The upload made before logout left the version at "1".
		assertEquals("1", syncversion(phone));

		// logging in again downloads the account's children
		rename(childId, "Local");
		logIn(phone, "secret1");
		// Login downloads the child, replacing the local name with the one uploaded at logout.
		assertEquals("Uploaded", DbManager.getInstance().queryChildById(childId).childNickname);
	}
}
