package air.com.bobi.kidstar.fragment;

import air.com.bobi.kidstar.activity.MainActivity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bobi.kidstar.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 微亲子: tab 1 of MainActivity, a web page. A full-screen view the page asks for (a video) is
 * shown over the page until the page or MainActivity (hideCustomView) hides it.
 */
public class MicroParentChildFragment extends Fragment {
	private WebView webView;
	private FrameLayout fl_customView;
	private View customView;
	private WebChromeClient.CustomViewCallback customViewCallback;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_micro_parent_child, container, false);
		((MainActivity) getActivity()).setMicroParentChildFragment(this);
		// No back on a tab: MainActivity.onTitleLeft only knows the good-behaviour tab's.
		rootView.findViewById(R.id.iv_top_left).setVisibility(View.INVISIBLE);
		rootView.findViewById(R.id.tv_title_save).setVisibility(View.GONE);
		rootView.findViewById(R.id.iv_setting).setVisibility(View.GONE);
		((TextView) rootView.findViewById(R.id.tv_top_title)).setText(getString(R.string.microparentchild_title));
		fl_customView = (FrameLayout) rootView.findViewById(R.id.microparentchild_customview);
		webView = (WebView) rootView.findViewById(R.id.microparentchild_webview);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
				if (customView != null) {
					callback.onCustomViewHidden();
					return;
				}
				customView = view;
				customViewCallback = callback;
				fl_customView.addView(view);
				fl_customView.setVisibility(View.VISIBLE);
				webView.setVisibility(View.GONE);
			}

			@Override
			public void onHideCustomView() {
				hideCustomView();
			}
		});
		// No address is named for this tab, so the page is the app's own.
		webView.loadDataWithBaseURL(null, getString(R.string.microparentchild_page), "text/html", "utf-8", null);
		return rootView;
	}

	/**
	 * Leaves the full-screen view, if one is shown, and shows the page again.
	 */
	public void hideCustomView() {
		if (customView == null) {
			return;
		}
		fl_customView.removeView(customView);
		fl_customView.setVisibility(View.GONE);
		webView.setVisibility(View.VISIBLE);
		customView = null;
		customViewCallback.onCustomViewHidden();
		customViewCallback = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getSimpleName());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}

	@Override
	public void onDestroyView() {
		hideCustomView();
		webView.destroy();
		super.onDestroyView();
	}
}
