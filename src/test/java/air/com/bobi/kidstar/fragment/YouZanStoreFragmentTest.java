package air.com.bobi.kidstar.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.com.bobi.kidstar.TestState;
import air.com.bobi.kidstar.activity.MainActivity;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.bobi.kidstar.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YouZanStoreFragmentTest {

	@Before
	public void setUp() throws Exception {
		TestState.reset();
	}

	@Test
	public void explore() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("TABS " + activity.getTabHost().getTabWidget().getChildCount());
		activity.getTabHost().getTabWidget().getChildAt(2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		activity.getSupportFragmentManager().executePendingTransactions();
		WebView web = (WebView) activity.findViewById(R.id.youzanstore_webview);
		System.out.println("URL " + shadowOf(web).getLastLoadedUrl());
		System.out.println("JS " + shadowOf(web).getJavascriptInterface("androidJS"));
		System.out.println("overlay " + activity.findViewById(R.id.youzanstore_layout).getVisibility());
		System.out.println("nonet " + activity.findViewById(R.id.rlayout_nonetwork).getVisibility());
	}
}
