/*
 * Tests the parent-details screen end to end against AppServer and the local database. The first
 * test registers an account, logs in from the settings row, then changes the nickname, sex and
 * avatar on the server. It checks that the details screen shows those server values. It then
 * checks that a bad nickname is refused and a valid edit with a newly picked picture is saved both
 * locally and on the server. The second test saves a nickname with no network and a sex value that
 * matches neither radio button. The helper png writes small images, and the helper until polls
 * while running the main looper.
 */
package air.com.bobi.kidstar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.com.bobi.kidstar.TestState;
import air.com.bobi.kidstar.asynctask.LoginAsyncTask;
import air.com.bobi.kidstar.asynctask.LoginAsyncTaskTest;
import air.com.bobi.kidstar.bean.UserBean;
import air.com.bobi.kidstar.controller.dao.UserDao;
import air.com.bobi.kidstar.controller.utils.FileUtil;
import air.com.bobi.kidstar.db.DbManager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.bobi.kidstar.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.AppServer;

/** Parent details: reached from settings through login, shows the server's profile, saves edits here and there. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ParentsDetialActivityTest {
	/**
	 * The same number serves as login username and as the userid of the profile changed on the
	 * server.
	 */
	private static final String PHONE = "13700000001";

	@Test
	public void showsTheServerProfileAndSavesEditsLocallyAndOnServer() throws Exception {
		// Resets first, so the registration below runs against the server started on the next
		// line.
		TestState.reset();
		AppServer.start();
		UserDao dao = new UserDao();
		Map<String, String> account = new HashMap<String, String>();
		account.put("username", PHONE);
		account.put("password", "secret7");
		dao.regist(account);
		// Robolectric records started activities per application, so main's shadow yields the
		// intent that the settings row click starts.
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		SettingActivityNew settings = Robolectric.buildActivity(SettingActivityNew.class).setup().get();
		settings.findViewById(R.id.rl_parentsdetial).performClick();
		Activity login = Robolectric.buildActivity(ThirdPartyLoginActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		new LoginAsyncTask(login, PHONE, "secret7", 4).execute();
		// Waits until login has started the next screen; that intent, read at the details build
		// below, opens ParentsDetialActivity.
		until(() -> shadowOf(settings).peekNextStartedActivity() != null);

		// Meanwhile the profile changed on the server.
		UserBean remote = new UserBean();
		// The profile is changed after login, so the nickname and avatar the screen shows must
		// come from the server, not from what login stored.
		remote.userid = PHONE;
		remote.nickname = "星星妈";
		// Sex 1 is expected to check the woman button, as asserted below.
		remote.sex = 1;
		dao.updateUser(remote);
		// The uploaded avatar is 40 px wide, and the wait below uses that width to tell the server
		// image has been loaded.
		File avatar = png("server.png");
		FileUtil.uploadFileByHttpClient("http://server.example/result/index.php/Home/Index/saveimg/",
				Collections.singletonMap("userid", PHONE), Collections.singletonMap("image", avatar));

		ParentsDetialActivity details = Robolectric.buildActivity(ParentsDetialActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		EditText nickname = (EditText) details.findViewById(R.id.et_nickname);
		ImageView head = (ImageView) details.findViewById(R.id.iv_head);
		// Nickname and head load asynchronously, so both are polled together rather than asserted
		// once.
		until(() -> "星星妈".equals(nickname.getText().toString()) && head.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 40);
		assertTrue(((RadioButton) details.findViewById(R.id.rb_woman)).isChecked());

		// A nickname the screen rejects: the toast carries the illegal-nickname text and the
		// screen stays open.
		nickname.setText("a!");
		details.findViewById(R.id.tv_title_save).performClick();
		assertEquals(details.getString(R.string.stringutil_nickname_illegal), ShadowToast.getTextOfLatestToast());
		assertFalse(details.isFinishing());

		nickname.setText("小星_7");
		// The man button is expected to store sex 0.
		details.findViewById(R.id.rb_man).performClick();
		head.performClick();
		// Item 1 of the head dialog starts an activity for result; its intent is answered with the
		// URI of a fresh 40 px image.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(details).getNextStartedActivityForResult().intent;
		shadowOf(details).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png("picked.png"))));
		details.findViewById(R.id.tv_title_save).performClick();

		// The local save is asserted straight after the click, before any waiting, while the
		// server side is polled.
		UserBean local = DbManager.getInstance().getUser();
		assertEquals("小星_7", local.nickname);
		assertEquals(0, local.sex);
		// Each poll fetches the server profile and downloads its userimg next to the local head as
		// ".server". It passes only when nickname, sex, a successful download and the screen
		// finishing all agree.
		until(() -> {
			JSONObject onServer = new JSONObject(dao.getLateUserInfo(local).getData());
			return "小星_7".equals(onServer.getString("nickname")) && "0".equals(onServer.getString("sex"))
					&& FileUtil.saveNetWorkImage(onServer.getString("userimg"), local.head + ".server")
					&& details.isFinishing();
		});
		// The picked picture as the 300 px head, here and on the server
		assertEquals(300, BitmapFactory.decodeFile(local.head).getWidth());
		// The picked image was 40 px wide, so both copies being 300 px shows the screen resized it
		// before saving and uploading.
		assertEquals(300, BitmapFactory.decodeFile(local.head + ".server").getWidth());
	}

	/** A profile whose sex is neither 0 nor 1 on the server, edited offline: the nickname saves, the sex stays. */
	@Test
	public void savesANicknameOfflineWhenNoSexIsChecked() throws Exception {
		// register resets state, starts the server and creates the account with password
		// "secret1", which logIn uses below.
		LoginAsyncTaskTest.register("13700000002");
		UserBean remote = new UserBean();
		remote.userid = "13700000002";
		// Sex 2 matches neither radio button, so no sex is checked when the screen opens.
		remote.sex = 2;
		new UserDao().updateUser(remote);
		LoginAsyncTaskTest.logIn("13700000002", "secret1");
		// A null active network makes the save run offline.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);

		ParentsDetialActivity details = Robolectric.buildActivity(ParentsDetialActivity.class).setup().get();
		((EditText) details.findViewById(R.id.et_nickname)).setText("小星_8");
		details.findViewById(R.id.tv_title_save).performClick();
		// The offline save still finishes the screen, keeps the new nickname locally and leaves
		// sex at 2.
		assertTrue(details.isFinishing());
		assertEquals("小星_8", DbManager.getInstance().getUser().nickname);
		assertEquals(2, DbManager.getInstance().getUser().sex);
	}

	private static File png(String name) throws Exception {
		// The fixed prefix means each name is overwritten on every call rather than piling up in
		// the temp directory.
		File file = new File(System.getProperty("java.io.tmpdir"), "settings7_" + name);
		// A 40×30 all-black RGB image; only its 40 px width is checked later.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
		return file;
	}

	/** Runs the main looper while the app's tasks work, until done. */
	private static void until(Callable<Boolean> done) throws Exception {
		// Polls every 20 ms for up to 20 s. Idling the main looper first lets posted task results
		// reach the UI before each check, and exceptions from the check propagate at once.
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
		}
		// Reached only when the condition never held within the 20 s.
		throw new AssertionError("timed out");
	}
}
