/*
 * Builds MainActivity and switches tabs through tab(), which clicks a tab widget child, runs the
 * main looper and returns the fragment under the current tab tag. The first test gives the micro
 * parent-child WebView's chrome client a full-screen view and checks that tapping the same tab
 * again, or leaving for tab 0, ends it through the callback. The second stores a login, a
 * community user, a topic and an extra behaviour before start, so that the behaviour's comment
 * icon switches to the community tab and starts PostFeedActivity with that topic.
 */
package air.com.bobi.kidstar.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.com.bobi.kidstar.TestState;
import air.com.bobi.kidstar.activity.MainActivity;
import air.com.bobi.kidstar.adapter.VpDateAdapter;
import air.com.bobi.kidstar.bean.BehaviorBean;
import air.com.bobi.kidstar.controller.utils.SharedPreferencesUtil;
import air.com.bobi.kidstar.db.DbManager;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.bobi.kidstar.R;
import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.beans.Topic;
import com.umeng.comm.core.db.ctrl.impl.DatabaseAPI;
import com.umeng.comm.core.utils.CommonUtils;
import com.umeng.comm.ui.activities.PostFeedActivity;
import com.umeng.comm.ui.fragments.CommunityMainFragment;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The micro parent-child tab and the community tab, reached from a behaviour's comment icon. */
@RunWith(RobolectricTestRunner.class)
public class MicroParentChildFragmentTest {
	/**
	 * Set by each test before tab() is called.
	 */
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		TestState.reset();
	}

	private Fragment tab(int index) {
		activity.getTabHost().getTabWidget().getChildAt(index).performClick();
		// Runs the tab change and its fragment transaction, so the fragment can be found by the
		// new tag.
		shadowOf(Looper.getMainLooper()).idle();
		return activity.getSupportFragmentManager().findFragmentByTag(activity.getTabHost().getCurrentTabTag());
	}

	@Test
	public void pageShowsAndLeavingTheTabEndsItsFullScreenView() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		View page = tab(1).getView();
		WebView web = (WebView) page.findViewById(R.id.microparentchild_webview);
		// The page is loaded as a data string taken from R.string.microparentchild_page.
		assertEquals(activity.getString(R.string.microparentchild_page), shadowOf(web).getLastLoadDataWithBaseURL().data);

		// A one-element array lets the anonymous callback count its calls.
		final int[] ended = { 0 };
		WebChromeClient.CustomViewCallback callback = new WebChromeClient.CustomViewCallback() {
			public void onCustomViewHidden() {
				ended[0]++;
			}
		};
		// the page's video goes full screen; tapping the tab again ends it
		shadowOf(web).getWebChromeClient().onShowCustomView(new View(activity), callback);
		// Full screen hides the WebView and shows the custom-view container.
		assertEquals(View.GONE, web.getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.microparentchild_customview).getVisibility());
		// Tapping the current tab again calls the callback once and swaps the two views back.
		tab(1);
		assertEquals(1, ended[0]);
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.microparentchild_customview).getVisibility());
		// and so does leaving for another tab
		shadowOf(web).getWebChromeClient().onShowCustomView(new View(activity), callback);
		tab(0);
		// The count reaches 2: the second full-screen view was ended by the switch to tab 0.
		assertEquals(2, ended[0]);
	}

	@Test
	public void commentIconOpensCommunityAndThePostScreenWithTheBehavioursTopic() {
		// Marks both the app and the community SDK as logged in before the activity starts.
		SharedPreferencesUtil.putBoolean("isLogin", true);
		CommUser user = new CommUser();
		user.id = "13800000008";
		CommonUtils.saveLoginUserInfo(RuntimeEnvironment.getApplication(), user);
		Topic topic = new Topic();
		topic.id = "t8";
		topic.name = "#情绪好习惯#";
		// The topic is saved to the SDK's own database, where the post screen finds it.
		DatabaseAPI.getInstance().getTopicDBAPI().saveTopicsToDB(Arrays.asList(topic));
		BehaviorBean polite = new BehaviorBean();
		polite.childId = "00000000";
		polite.behName = "讲礼貌";
		polite.behurl = "polite.png";
		polite.cupname = "有礼貌";
		polite.isUse = 1;
		// Stored before the activity is built, so it becomes row 1, after the first-launch
		// behaviour in row 0.
		DbManager.getInstance().insertBehavior(polite);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		// the offered behaviour 讲礼貌 belongs to the topic #情绪好习惯#
		ListView list = (ListView) VpDateAdapter.views.get(0).findViewById(R.id.lv_goodBehavior);
		list.getChildAt(1).findViewById(R.id.iv_pinglun).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Fragment community = activity.getSupportFragmentManager().findFragmentByTag(activity.getTabHost().getCurrentTabTag());
		// The comment icon switched to the community tab, and its fragment is shown.
		assertTrue(community instanceof CommunityMainFragment && community.isVisible());

		Intent post = shadowOf(activity).getNextStartedActivity();
		assertEquals(PostFeedActivity.class.getName(), post.getComponent().getClassName());
		Activity screen = Robolectric.buildActivity(PostFeedActivity.class, post).setup().get();
		ViewGroup content = (ViewGroup) screen.findViewById(android.R.id.content);
		// The post screen's first content child carries the topic name.
		assertEquals("#情绪好习惯#", ((TextView) content.getChildAt(0)).getText().toString());
	}
}
