package air.com.bobi.kidstar;

import air.com.bobi.kidstar.activity.*;
import air.com.bobi.kidstar.bean.BehaviorBean;
import air.com.bobi.kidstar.bean.ChildBean;
import air.com.bobi.kidstar.db.DbManager;
import air.com.bobi.kidstar.dialog.*;
import air.com.bobi.kidstar.view.StarNumWindow;
import air.com.bobi.kidstar.tools.ShowDialogUtil;
import air.com.bobi.kidstar.controller.utils.DialogUtil;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import android.view.View;

import com.bobi.kidstar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.server.AppServer;

/** Throwaway probe: every screen and dialog opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensProbe {
	List<String> fails = new ArrayList<String>();

	Activity open(Class<? extends Activity> c, Intent i) {
		try {
			if (i == null) i = new Intent();
			Activity a = Robolectric.buildActivity(c, i).setup().get();
			ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
			Thread.sleep(300);
			ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
			System.out.println("PROBE OK " + c.getSimpleName());
			return a;
		} catch (Throwable t) {
			fails.add(c.getSimpleName());
			System.out.println("PROBE FAIL " + c.getSimpleName());
			t.printStackTrace(System.out);
			return null;
		}
	}

	void run(String name, Runnable r) {
		try {
			r.run();
			ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
			System.out.println("PROBE OK " + name);
		} catch (Throwable t) {
			fails.add(name);
			System.out.println("PROBE FAIL " + name);
			t.printStackTrace(System.out);
		}
	}

	@Test
	public void probe() throws Exception {
		TestState.reset();
		AppServer.start();
		final ChildBean child = DbManager.getInstance().queryChildById("00000000");
		final BehaviorBean beh = DbManager.getInstance().queryBehaviorByIsUse(1, "00000000").get(0);
		Intent edit = new Intent().putExtra("childId", child.childId).putExtra("action", 2).putExtra("head", child.child_icon)
				.putExtra("childNickname", child.childNickname).putExtra("sex", child.sex).putExtra("birthday", child.birthday);
		final MainActivity main = (MainActivity) open(MainActivity.class, null);
		if (main != null) {
			System.out.println("PROBE tabs " + main.getTabHost().getTabWidget().getTabCount());
			for (int t = 0; t < 4; t++) {
				final int tt = t;
				run("tab" + t, new Runnable() { public void run() {
					main.getTabHost().getTabWidget().getChildAt(tt).performClick();
					System.out.println("PROBE tab " + tt + " " + main.getTabHost().getCurrentTabTag());
				}});
			}
		}
		open(DataParticularsActivity.class, new Intent(edit).putExtra("isFromWelcomeActivity", true));
		open(DataParticularsActivity.class, edit);
		open(DataParticularsActivity.class, new Intent().putExtra("action", 1));
		open(AboutAddStarsActivity.class, null);
		open(BehaviourEdActivity.class, new Intent().putExtra("action_addedit_behaviour", 0));
		open(BehaviourEdActivity.class, new Intent().putExtra("action_addedit_behaviour", 1).putExtra("behavior", beh));
		open(ChildDetialActivity.class, null);
		open(ChooseBoundWayActivity.class, new Intent().putExtra("child", child));
		open(CompetenceDetailsActivity.class, new Intent().putExtra("competence", "chuangyi"));
		open(CupActivity.class, new Intent().putExtra("childId", child.childId));
		open(EveryDayRemindActivity.class, null);
		open(FindPasswordActivity.class, null);
		open(GetYZMActivity.class, new Intent().putExtra("phone", "13200000001").putExtra("countryCode", "86").putExtra("country", "中国").putExtra("from_activity", 1));
		open(GetYZMActivity.class, new Intent().putExtra("phone", "13200000001").putExtra("countryCode", "86").putExtra("country", "中国").putExtra("from_activity", 2));
		open(HistoryRecordActivity.class, new Intent().putExtra("childId", child.childId));
		open(HonorDetailsActivity.class, new Intent().putExtra("behavior", beh).putExtra("childName", child.childNickname).putExtra("cupNum", 1L));
		open(HonorWallActivity.class, new Intent().putExtra("child", child));
		open(HowToTrainActivity.class, null);
		open(JianBeiActivity.class, new Intent().putExtra("childId", child.childId));
		open(ParentsDetialActivity.class, null);
		open(QccodeActivity.class, null);
		open(RewardsSuggestActivity.class, null);
		open(SettingActivity.class, null);
		open(SettingActivityNew.class, null);
		open(SpecialRewardsActivity.class, new Intent().putExtra("childId", child.childId));
		open(ThirdPartyLoginActivity.class, null);
		open(TranscriptActivity.class, new Intent().putExtra("childId", child.childId));
		open(IntroBobiActivity.class, null);
		open(AddStarUserProtocolActivity.class, null);
		open(air.com.bobi.kidstar.zxing.codescan.MipcaActivityCapture.class, null);
		open(com.umeng.comm.ui.activities.PostFeedActivity.class, new Intent().putExtra("behaviour_name_by_postedfeeds", ""));
		open(com.umeng.comm.ui.activities.TopicDetailActivity.class, null);
		final Activity host = open(BehaviourEdActivity.class, new Intent().putExtra("action_addedit_behaviour", 1).putExtra("behavior", beh));
		if (host != null) {
			run("RewardDialog", new Runnable() { public void run() {
				DialogUtil.showRewardDialog(host, 0, 0, "不挑食", "x", R.drawable.tebiejiangli1); }});
			run("DeleteBehaviorDialog", new Runnable() { public void run() { new DeleteBehaviorDialog(host, beh).show(); }});
			run("ExchangeCupContentDialog", new Runnable() { public void run() { new ExchangeCupContentDialog(host).show(); }});
			run("BindAsyncTaskDialog", new Runnable() { public void run() { new BindAsyncTaskDialog(host, child, "000000").show(); }});
			run("ToastDialog", new Runnable() { public void run() { new ToastDialog(host, "x", 2000).show(); }});
			run("MaxBehaviourDialog", new Runnable() { public void run() { new MaxBehaviourDialog(host).show(); }});
			run("StarNumWindow", new Runnable() { public void run() {
				new StarNumWindow(host, new TextView(host)).showStarNumWindow(host.getWindow().getDecorView()); }});
			run("progress", new Runnable() { public void run() { ShowDialogUtil.getShowDialog(host, R.layout.dialog_progressbar, 0, 0, false); }});
		}
		if (main != null) {
			run("VerifyWindow", new Runnable() { public void run() {
				MainActivity.mVerifyWindow.initPopuWindow(main.getWindow().getDecorView()); }});
		}
		final ChildDetialActivity cd = (ChildDetialActivity) open(ChildDetialActivity.class, null);
		if (cd != null) run("DeleteChildDialog", new Runnable() { public void run() { new DeleteChildDialog(cd, child.childId).show(); }});
		System.out.println("PROBE FAILS " + fails);
	}
}
