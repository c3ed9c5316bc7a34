/*
 * Robolectric tests for adding, choosing, editing and deleting a child; the static helpers login,
 * open and click also serve ChooseBoundWayActivityTest. Every test runs login(USER) first, so each
 * starts from reset state with a running AppServer and a logged-in user. pickAvatar answers the
 * gallery picker with a generated PNG, and serverHas asks AppServer for the account's relations
 * through RelationDao. Native graphics mode is set so the avatar bitmaps the screens build have
 * real pixels.
 */
package air.com.bobi.kidstar.activity;

import static air.com.bobi.kidstar.TestState.drainAsyncTasks;
import static air.com.bobi.kidstar.TestState.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import air.com.bobi.kidstar.MyAppliction;
import air.com.bobi.kidstar.TestState;
import air.com.bobi.kidstar.bean.ChildBean;
import air.com.bobi.kidstar.bean.UserBean;
import air.com.bobi.kidstar.controller.dao.ChildDao;
import air.com.bobi.kidstar.controller.dao.RelationDao;
import air.com.bobi.kidstar.controller.utils.SharedPreferencesUtil;
import air.com.bobi.kidstar.db.DbManager;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.bobi.kidstar.R;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.AppServer;

/** Children: added from the drawer and chosen there; edited and deleted from the settings list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DataParticularsActivityTest {
	/**
	 * This account owns every child here; its children get the ids USER_1, USER_2 and so on.
	 */
	private static final String USER = "13500000001";

	@Before
	public void setUp() throws Exception {
		login(USER);
	}

	/** A new install, logged in as the login screen leaves it: the first child, "Baby", becomes user_1. */
	static void login(String userId) throws Exception {
		// State is reset before AppServer starts, and the user row and isLogin flag come after, so
		// each test sees only this account.
		TestState.reset();
		AppServer.start();
		UserBean user = new UserBean();
		user.userid = userId;
		DbManager.getInstance().insertAppuser(user);
		SharedPreferencesUtil.putBoolean("isLogin", true);
	}

	static <T extends Activity> T open(Activity from, Class<T> type) {
		// The intent is consumed, its target class is checked, and the activity is built with that
		// same intent so it gets the extras. If nothing was started, getComponent throws on the
		// null intent.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Idling the main looper runs work the click posted before the caller asserts.
		ShadowLooper.idleMainLooper();
	}

	/** The avatar from the gallery, answered as the picker would. */
	private static void pickAvatar(Activity a) {
		click(a, R.id.iv_head);
		// Item 1 of the avatar dialog is the gallery choice; it starts the picker for a result.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		Uri photo = Uri.parse("content://media/external/images/media/7");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		try {
			// A 40x40 all-black image is encoded as PNG with the JVM's ImageIO.
			ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", png);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		// The bytes are registered under the URI, so the activity reading the photo through its
		// content resolver gets this PNG.
		shadowOf(a.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
		// The picker's answer is RESULT_OK with the photo URI as data.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
	}

	private static boolean serverHas(String childId) {
		// The server's raw answer is searched as text, so this is a substring test: USER_2 would
		// also match an id such as USER_20.
		return new RelationDao().getAllRelation(USER).getData().contains(childId);
	}

	@Test
	public void addsAChildFromTheDrawerAndChoosesIt() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.btn_addChild);
		DataParticularsActivity add = open(main, DataParticularsActivity.class);
		// Save is refused first for the missing nickname, then for the missing birthday.
		click(add, R.id.tv_title_save);
		assertEquals(add.getString(R.string.common_please_fillin_nickname), getTextOfLatestToast());
		((TextView) add.findViewById(R.id.et_nickname)).setText("小明");
		click(add, R.id.tv_title_save);
		assertEquals(add.getString(R.string.common_please_fillin_birthday), getTextOfLatestToast());
		click(add, R.id.tv_birthday);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month is zero-based, so 4 is May and the child is stored as 2012-5-6, without zero
		// padding.
		picker.updateDate(2012, 4, 6);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Choosing rb_woman stores sex "1", as the assertion below shows.
		click(add, R.id.rb_woman);
		pickAvatar(add);
		click(add, R.id.tv_title_save);
		assertTrue(add.isFinishing());

		// The default child is USER_1, so the new child becomes USER_2.
		ChildBean child = DbManager.getInstance().queryChildById(USER + "_2");
		assertEquals("小明 2012-5-6 1", child.childNickname + " " + child.birthday + " " + child.sex);
		assertTrue(new File(child.child_icon).isFile());
		// The relation and the avatar upload reach the server asynchronously. The avatar counts as
		// uploaded once the server's head-image answer names a .png file.
		waitFor(() -> serverHas(USER + "_2") && new ChildDao().getHeadImage(USER + "_2").getData().contains(".png"));

		ListView drawer = (ListView) main.findViewById(R.id.lv_child);
		assertEquals(2, drawer.getAdapter().getCount());
		// Tapping drawer row 1 makes USER_2 the current child and shows its nickname on the home
		// screen.
		drawer.getAdapter().getView(1, null, drawer).performClick();
		assertEquals(USER + "_2", MyAppliction.getInstance().getChildBean().childId);
		assertEquals("小明", ((TextView) main.findViewById(R.id.tv_Name)).getText().toString());
		drawer.getAdapter().getView(1, null, drawer).findViewById(R.id.btn_honoraryWall).performClick();
		// The honour wall is opened with a delay, so the looper is advanced 300 ms before the
		// started intent is taken. That intent carries the child under "child".
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		assertEquals(USER + "_2", ((ChildBean) open(main, HonorWallActivity.class).getIntent().getSerializableExtra("child")).childId);
	}

	/** A new child's avatar goes to the server with the child, not on a save refused for a missing name. */
	@Test
	public void aRefusedNewChildSendsNoAvatar() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.btn_addChild);
		DataParticularsActivity add = open(main, DataParticularsActivity.class);
		pickAvatar(add);
		click(add, R.id.tv_title_save);
		assertEquals(add.getString(R.string.common_please_fillin_nickname), getTextOfLatestToast());
		// Waiting for every background task ensures an upload, had one been sent, would already
		// have reached the server.
		drainAsyncTasks(); // the upload's task included
		assertFalse(new ChildDao().getHeadImage(USER + "_2").getData().contains(".png"));
	}

	@Test
	public void editsAndDeletesChildrenFromTheSettingsList() throws Exception {
		// The second child exists locally and on the server, so its deletion can be seen on both
		// sides.
		ChildBean second = new ChildBean();
		second.childId = USER + "_2";
		DbManager.getInstance().insertChild(second);
		DbManager.getInstance().insertRelation(second.childId, USER);
		new RelationDao().addRelation(second.childId, USER);
		ActivityController<ChildDetialActivity> settings = Robolectric.buildActivity(ChildDetialActivity.class).setup();
		ChildDetialActivity list = settings.get();
		ListView children = (ListView) list.findViewById(R.id.lv_childs);

		// Item 0 of the settings list is USER_1.
		children.performItemClick(null, 0, 0);
		DataParticularsActivity edit = open(list, DataParticularsActivity.class);
		((TextView) edit.findViewById(R.id.et_nickname)).setText("大宝");
		pickAvatar(edit);
		click(edit, R.id.tv_title_save);
		ChildBean first = DbManager.getInstance().queryChildById(USER + "_1");
		assertEquals("大宝", first.childNickname);
		// The test waits until the new avatar is on the server before deleting its local file.
		waitFor(() -> new ChildDao().getHeadImage(first.childId).getData().contains(".png"));
		// the avatar comes back from the server when its file is gone
		assertTrue(new File(first.child_icon).delete());
		// Pausing and resuming refreshes the settings list. Reopening the child then has to fetch
		// the missing avatar, which the test waits for.
		settings.pause().resume();
		children.performItemClick(null, 0, 0);
		open(list, DataParticularsActivity.class);
		waitFor(() -> new File(first.child_icon).isFile());

		// Long-pressing item 1 asks for confirmation, and OK deletes USER_2 locally and on the
		// server.
		children.getOnItemLongClickListener().onItemLongClick(children, null, 1, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		assertEquals(1, children.getAdapter().getCount());
		waitFor(() -> !serverHas(USER + "_2"));
		// With one child left, deletion is refused with childlist_msg_mustKeepOne.
		children.getOnItemLongClickListener().onItemLongClick(children, null, 0, 0);
		assertEquals(list.getString(R.string.childlist_msg_mustKeepOne), getTextOfLatestToast());
	}
}
