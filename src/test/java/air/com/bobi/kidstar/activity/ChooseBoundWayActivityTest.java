/*
 * Robolectric tests of the QR-code flows, each starting from login, which resets state and starts
 * AppServer. scan takes the scanner intent that an activity just started for a result and builds
 * MipcaActivityCapture from it. It pastes a code bitmap into a synthetic 640x480 camera frame and
 * feeds that to the capture. The capture's result is then handed back to the starting activity, so
 * that activity's result handling runs as on a device. The first test adds a child from its
 * scanned code; the second binds learning devices by typed code and by scan, then unbinds them.
 */
package air.com.bobi.kidstar.activity;

import static air.com.bobi.kidstar.activity.DataParticularsActivityTest.click;
import static air.com.bobi.kidstar.activity.DataParticularsActivityTest.login;
import static air.com.bobi.kidstar.activity.DataParticularsActivityTest.open;
import static air.com.bobi.kidstar.TestState.drainAsyncTasks;
import static air.com.bobi.kidstar.TestState.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import air.com.bobi.kidstar.MyAppliction;
import air.com.bobi.kidstar.bean.ChildBean;
import air.com.bobi.kidstar.controller.utils.SharedPreferencesUtil;
import air.com.bobi.kidstar.db.DbManager;
import air.com.bobi.kidstar.tools.BitmapUtil;
import air.com.bobi.kidstar.tools.DataUtil;
import air.com.bobi.kidstar.zxing.codescan.MipcaActivityCapture;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bobi.kidstar.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/** QR codes: a child's code scanned adds the child; a learning device bound by account or by scan, then unbound. */
@RunWith(RobolectricTestRunner.class)
public class ChooseBoundWayActivityTest {

	/** The scanner that from started sees the code in a 640x480 camera frame; its answer goes back to from. */
	private static void scan(Activity from, Bitmap code) {
		// This consumes the pending start-for-result, so the caller must already have pressed the
		// button that opens the scanner; a second scan needs a second press.
		ShadowActivity.IntentForResult start = shadowOf(from).getNextStartedActivityForResult();
		MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class, start.intent).setup().get();
		// 640*480*3/2 = 460800 bytes is a 640x480 frame at 12 bits per pixel: 307200 luminance
		// bytes, then 153600 chroma bytes.
		byte[] frame = new byte[640 * 480 * 3 / 2];
		// Filling with 255 makes the whole luminance plane white, so only the pasted code gives
		// dark pixels.
		Arrays.fill(frame, (byte) 255);
		for (int y = 0; y < code.getHeight(); y++) {
			for (int x = 0; x < code.getWidth(); x++) {
				// The offset (170, 90) centres a 300x300 code, since (640-300)/2 = 170 and
				// (480-300)/2 = 90. The byte cast keeps the pixel's lowest 8 bits, so black
				// becomes 0 and white becomes 255. A code wider than 470 would wrap into the next
				// row, and one taller than 390 would index past the frame.
				frame[(y + 90) * 640 + x + 170] = (byte) code.getPixel(x, y);
			}
		}
		// The camera's preview size is set to the frame's 640x480 so the camera handed to the
		// callback matches the bytes it gets.
		Camera camera = Camera.open();
		Camera.Parameters parameters = camera.getParameters();
		parameters.setPreviewSize(640, 480);
		camera.setParameters(parameters);
		// The frame goes straight to the capture's preview callback; no real preview runs.
		capture.onPreviewFrame(frame, camera);
		// The scanner's result code and intent are delivered to from as the answer to the request
		// taken at the start.
		shadowOf(from).receiveResult(start.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
	}

	@Test
	public void scanningAChildsCodeAddsTheChildWithItsData() throws Exception {
		// After login this account holds only its default child, 13500000002_1.
		login("13500000002");
		// A second child is stored locally, linked to the account and uploaded. It is made the
		// current child so the QR screen shows its code.
		ChildBean child = new ChildBean();
		child.childId = "13500000002_2";
		child.childNickname = "小红";
		child.birthday = "2013-1-2";
		child.syncversion = "0";
		DbManager.getInstance().insertChild(child);
		DbManager.getInstance().insertRelation(child.childId, "13500000002");
		DataUtil.uploadChildDatas(MyAppliction.getMyApplictionContext(), Arrays.asList(child));
		SharedPreferencesUtil.putString("childId", child.childId);
		QccodeActivity qr = Robolectric.buildActivity(QccodeActivity.class).setup().get();
		// The code image is read back from the QR screen's image view, so the test scans exactly
		// what the app displays.
		Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_qccode)).getDrawable()).getBitmap();
		// The local copy is deleted while the server keeps the child, so the scan has to fetch it
		// back.
		DbManager.getInstance().dltchild(child.childId);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView drawer = (ListView) main.findViewById(R.id.lv_child);
		assertEquals(1, drawer.getAdapter().getCount());
		click(main, R.id.btn_manage);
		scan(main, code);
		// The child arrives asynchronously, so the test waits for the drawer to grow from one row
		// to two.
		waitFor(() -> drawer.getAdapter().getCount() == 2);
		assertEquals("小红", DbManager.getInstance().queryChildById(child.childId).childNickname);

		click(main, R.id.btn_manage);
		// A code reading bm0002 (the device code bound in the next test) is refused as a child
		// code.
		scan(main, BitmapUtil.createQRCode("bm0002", 300));
		assertEquals("该二维码无效，请重新扫描。", getTextOfLatestToast());

		// the same child again: refused, and the progress over the screen goes away
		click(main, R.id.btn_manage);
		scan(main, code);
		assertEquals("已有该孩子，不需再添加！", getTextOfLatestToast());
		// ll_pb must be GONE after the refusal.
		assertEquals(View.GONE, main.findViewById(R.id.ll_pb).getVisibility());

		// scanned on a home screen opened in landscape, which is left before the child's data has come
		DbManager.getInstance().dltchild(child.childId);
		// The landscape qualifier gives the next home screen a new configuration.
		RuntimeEnvironment.setQualifiers("+land");
		ActivityController<MainActivity> turned = Robolectric.buildActivity(MainActivity.class).setup();
		click(turned.get(), R.id.btn_manage);
		scan(turned.get(), code);
		// The home screen is destroyed right after the scan, before the child's data can arrive.
		turned.pause().stop().destroy();
		drainAsyncTasks(); // the download's task included
		// Draining the background tasks, then idling the main looper, runs whatever the download
		// posted back, so the child is stored even with its screen gone.
		ShadowLooper.idleMainLooper();
		assertEquals("小红", DbManager.getInstance().queryChildById(child.childId).childNickname);
	}

	@Test
	public void bindsByAccountAndByScanAndUnbinds() throws Exception {
		// This account's default child, 13500000003_1, is the one that gets bound.
		login("13500000003");
		String childId = "13500000003_1";
		ActivityController<DataParticularsActivity> controller = Robolectric.buildActivity(DataParticularsActivity.class,
				new Intent().putExtra("childId", childId).putExtra("action", 2)).setup();
		DataParticularsActivity page = controller.get();
		ListView bound = (ListView) page.findViewById(R.id.lv_binding);
		// The about link must open IntroBobiActivity; open asserts that class.
		click(page, R.id.tv_about);
		open(page, IntroBobiActivity.class);

		click(page, R.id.bt_bound);
		ChooseBoundWayActivity byAccount = open(page, ChooseBoundWayActivity.class);
		// Pressing OK with the box empty only shows the prompt to enter an account code.
		click(byAccount, R.id.btn_ok);
		assertEquals(page.getString(R.string.choose_boundway_msg_inzhanghao), getTextOfLatestToast());
		((TextView) byAccount.findViewById(R.id.et_box)).setText("bs0001");
		click(byAccount, R.id.btn_ok);
		// Binding finishes the choose screen once the server answers. Pausing and resuming the
		// details page makes it reload its bound list.
		waitFor(() -> byAccount.isFinishing());
		controller.pause().resume();
		assertEquals(1, bound.getAdapter().getCount());

		click(page, R.id.bt_bound_other);
		ChooseBoundWayActivity byScan = open(page, ChooseBoundWayActivity.class);
		((TextView) byScan.findViewById(R.id.et_box)).setText("bs0009");
		click(byScan, R.id.btn_ok);
		assertEquals(page.getString(R.string.choose_boundway_msg_bounded), getTextOfLatestToast());
		click(byScan, R.id.btn_scanning);
		scan(byScan, BitmapUtil.createQRCode("bm0002", 300));
		waitFor(() -> byScan.isFinishing());
		controller.pause().resume();
		assertEquals(2, bound.getAdapter().getCount());
		// The scanned code is stored in the child's bobi2 slot.
		assertEquals("bm0002", DbManager.getInstance().queryChildById(childId).bobi2);

		// Row 0 is unbound twice, waiting first for one row and then for none.
		for (int left = 1; left >= 0; left--) {
			bound.getAdapter().getView(0, null, bound).findViewById(R.id.btn_unbound).performClick();
			// The loop counter is copied into rows so the lambda captures an effectively final
			// value.
			int rows = left;
			waitFor(() -> bound.getAdapter().getCount() == rows);
		}
		ChildBean child = DbManager.getInstance().queryChildById(childId);
		// Concatenating the three slots gives "" only if each is empty, and none is null (a null
		// would add the text "null").
		assertEquals("", child.bobi1 + child.bobi2 + child.bobi3);
	}
}
