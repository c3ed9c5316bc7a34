/*
 * Opens the store tab, index 2 of MainActivity, and checks its views in two states. Offline and
 * not logged in, the no-network view and the login overlay both show, iv_setting is gone, and the
 * login button starts ThirdPartyLoginActivity. Logged in with the default network, the WebView
 * loads the store's home page with a YouzanJsBridge under the name androidJS, both overlays are
 * gone, iv_setting reloads the page, and iv_top_left appears once the page can go back.
 */
package air.com.bobi.kidstar.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.com.bobi.kidstar.TestState;
import air.com.bobi.kidstar.activity.MainActivity;
import air.com.bobi.kidstar.activity.ThirdPartyLoginActivity;
import air.com.bobi.kidstar.controller.utils.SharedPreferencesUtil;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.bobi.kidstar.R;
import com.youzan.sdk.YouzanJsBridge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;

/** The store tab: its page in a WebView with the store's JS bridge, refresh and back, the no-network view and the login overlay. */
@RunWith(RobolectricTestRunner.class)
public class YouZanStoreFragmentTest {

	@Before
	public void setUp() throws Exception {
		TestState.reset();
	}

	/** Starts the main screen and taps the store tab; returns the tab's view. */
	private static View openStore() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.getTabHost().getTabWidget().getChildAt(2).performClick();
		// Runs the tab change so the store fragment exists under the current tab tag.
		shadowOf(Looper.getMainLooper()).idle();
		return activity.getSupportFragmentManager().findFragmentByTag(activity.getTabHost().getCurrentTabTag()).getView();
	}

	@Test
	public void newUserOfflineSeesNoNetworkAndTheLoginOverlay() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Reports a disconnected Wi-Fi network as the active one.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		View store = openStore();
		assertEquals(View.VISIBLE, store.findViewById(R.id.rlayout_nonetwork).getVisibility());
		assertEquals(View.VISIBLE, store.findViewById(R.id.youzanstore_layout).getVisibility());
		// The refresh icon is hidden while the overlays cover the page.
		assertEquals(View.GONE, store.findViewById(R.id.iv_setting).getVisibility());

		store.findViewById(R.id.btn_mylogin).performClick();
		// The tab's view context is the MainActivity that openStore built.
		MainActivity activity = (MainActivity) store.getContext();
		assertEquals(ThirdPartyLoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loggedInUserGetsTheStorePageWithRefreshAndBack() {
		// Set before openStore, so the tab is created in the logged-in state.
		SharedPreferencesUtil.putBoolean("isLogin", true);
		View store = openStore();
		WebView web = (WebView) store.findViewById(R.id.youzanstore_webview);
		ShadowWebView shadow = shadowOf(web);
		// The store home page, with the SDK's JS bridge added under the name androidJS.
		assertEquals("http://wap.koudaitong.com/v2/showcase/homepage?kdt_id=121121", shadow.getLastLoadedUrl());
		assertTrue(shadow.getJavascriptInterface("androidJS") instanceof YouzanJsBridge);
		assertEquals(View.GONE, store.findViewById(R.id.rlayout_nonetwork).getVisibility());
		assertEquals(View.GONE, store.findViewById(R.id.youzanstore_layout).getVisibility());

		store.findViewById(R.id.iv_setting).performClick();
		// One tap on iv_setting reloads the page once.
		assertEquals(1, shadow.getReloadInvocations());

		View back = store.findViewById(R.id.iv_top_left);
		// Back stays hidden while the page has no history.
		assertEquals(View.INVISIBLE, back.getVisibility());
		// the user follows a link in the store: back shows and goes back a page
		shadow.setCanGoBack(true);
		// Finishing a page makes the tab check canGoBack again, and back becomes visible.
		shadow.getWebViewClient().onPageFinished(web, "http://wap.koudaitong.com/v2/goods");
		assertEquals(View.VISIBLE, back.getVisibility());
		back.performClick();
		// Back asks the WebView to go back once.
		assertEquals(1, shadow.getGoBackInvocations());
	}
}
