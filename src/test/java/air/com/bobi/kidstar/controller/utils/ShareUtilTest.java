/*
 * Drives both share entry points, the reward dialog opened by DialogUtil on MainActivity and the
 * share buttons of HonorDetailsActivity, through all five buttons, and checkShared inspects what
 * each platform side received. The ib_weixin and ib_pengyouquan buttons are read from the request
 * held in WXAPIFactory.lastReq. The others are read from the one file written under the external
 * share directory, with Weibo confirmed through the ShareUtil log and the other two through
 * Tencent.lastParams. After each button, checkShared clears what it read (the request, the file,
 * the log), so the next button cannot pass on an earlier share.
 */
package air.com.bobi.kidstar.controller.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.com.bobi.kidstar.TestState;
import air.com.bobi.kidstar.activity.HonorDetailsActivity;
import air.com.bobi.kidstar.activity.MainActivity;
import air.com.bobi.kidstar.bean.BehaviorBean;
import air.com.bobi.kidstar.db.DbManager;
import air.com.bobi.kidstar.tools.Tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.text.Html;
import android.widget.TextView;

import com.bobi.kidstar.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Sharing a cup from the reward window and from the honour details: each button hands the share image to its platform. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareUtilTest {
	/**
	 * CUP picks the cup's icons through Tools.getCupIcon. MSG is HTML, so the text a platform
	 * receives is compared with its tag-stripped form.
	 */
	private static final String CUP = "不挑食";
	private static final String MSG = "恭喜 <font color='#47C9F1'>Baby</font>小朋友获得了奖杯";
	private static final int[] BUTTONS = { R.id.ib_weibo, R.id.ib_weixin, R.id.ib_pengyouquan, R.id.ib_qq, R.id.ib_kongjian };

	@Before
	public void setUp() throws Exception {
		TestState.reset();
		// ShadowMediaPlayer rejects a data source with no registered media info, so the cup sound
		// the reward dialog plays is declared as 100 ms long with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("" + R.raw.cup), new ShadowMediaPlayer.MediaInfo(100, 0));
		// The share image for the file-based platforms is written to external storage, which must
		// report mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void rewardWindowSharesTheCupOnEachButton() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		for (int id : BUTTONS) {
			// The dialog is opened again on each pass because a button click closes it, as the
			// next assertion requires.
			DialogUtil.showRewardDialog(main, 0, 0, CUP, MSG, Tools.getCupIcon(CUP, Tools.CupIcon.Big));
			Dialog dialog = ShadowDialog.getLatestDialog();
			dialog.findViewById(id).performClick();
			assertFalse(dialog.isShowing());
			checkShared(main, id, Html.fromHtml(MSG).toString());
		}
	}

	@Test
	public void honourDetailsSharesTheCupOnEachButton() throws Exception {
		// The first-launch child 00000000 has at least one behaviour in use; the first one
		// supplies the extras the details screen reads.
		BehaviorBean behaviour = DbManager.getInstance().queryBehaviorByIsUse(1, "00000000").get(0);
		Intent intent = new Intent().putExtra("behavior", behaviour).putExtra("childName", "Baby").putExtra("cupNum", 2L);
		HonorDetailsActivity details = Robolectric.buildActivity(HonorDetailsActivity.class, intent).setup().get();
		// The expected text is read from the screen itself, so the check holds for whatever
		// message the activity builds from its extras.
		String msg = ((TextView) details.findViewById(R.id.tv_msg)).getText().toString();
		// Weibo first: the same image must still serve the buttons after it
		for (int id : BUTTONS) {
			details.findViewById(id).performClick();
			checkShared(details, id, msg);
		}
	}

	/** What the platform of this button got: the share image (the cup's share icon with the text on it). */
	private void checkShared(Activity from, int id, String msg) throws Exception {
		// Reference image: the plain share icon of the cup, before any text is drawn on it.
		Bitmap icon = BitmapFactory.decodeResource(from.getResources(), Tools.getCupIcon(CUP, Tools.CupIcon.share));
		Bitmap sent;
		if (id == R.id.ib_weixin || id == R.id.ib_pengyouquan) {
			SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
			// The request's scene must be 0 for ib_weixin and 1 for ib_pengyouquan.
			assertEquals(id == R.id.ib_weixin ? 0 : 1, req.scene);
			assertEquals(msg, req.message.description);
			assertTrue(req.message.thumbData.length > 0);
			byte[] data = ((WXImageObject) req.message.mediaObject).imageData;
			sent = BitmapFactory.decodeByteArray(data, 0, data.length);
			// Cleared so that a later WeChat button must produce its own request.
			WXAPIFactory.lastReq = null;
		} else {
			File[] files = new File(Environment.getExternalStorageDirectory(), ShareUtil.ADDSTARS_SHARE_TEMP).listFiles();
			// Exactly one file is expected because each earlier share file is deleted at the end
			// of its check.
			assertEquals(1, files.length);
			sent = BitmapFactory.decodeFile(files[0].getPath());
			if (id == R.id.ib_weibo) {
				// the platform answers on a worker thread; the app logs it
				shadowOf(Looper.getMainLooper()).idle();
				// The answer arrives on another thread, so this polls up to 100 times at 20 ms
				// each, about 2 seconds, until a ShadowLog entry appears.
				for (int i = 0; i < 100 && ShadowLog.getLogsForTag("ShareUtil").isEmpty(); i++) Thread.sleep(20);
				assertEquals("平台操作成功", ShadowLog.getLogsForTag("ShareUtil").get(0).msg);
				ShadowLog.clear();
			} else {
				Bundle params = Tencent.lastParams;
				assertEquals(files[0].getPath(), params.getString("imageLocalUrl"));
				// cflag must be 2 for ib_qq and 1 for ib_kongjian, and imageLocalUrl must point at
				// the file just listed.
				assertEquals(id == R.id.ib_qq ? 2 : 1, params.getInt("cflag"));
			}
			files[0].delete();
		}
		// Same size but different pixels: the share image is the icon with the message drawn over
		// it.
		assertEquals(icon.getWidth(), sent.getWidth());
		assertEquals(icon.getHeight(), sent.getHeight());
		assertFalse(icon.sameAs(sent)); // the text is drawn on it
	}
}
