/*
 * Hosts a WebView that shows a store page and connects it to the Youzan JS bridge. When the page
 * asks for user info, onCheckUserInfo calls login, which builds the current user's fields and
 * hands them to YouzanJsHelper.passUserInfoToJs on the WebView's thread. setCengVisibility is
 * called from lifecycle hooks, the back arrow and every page callback. It shows or hides the login
 * overlay from the stored "isLogin" preference and shows the back arrow only when the WebView has
 * history. init must run before setCengVisibility or login, because both dereference the views it
 * fills in.
 */
package air.com.bobi.kidstar.fragment;

import air.com.bobi.kidstar.MyAppliction;
import air.com.bobi.kidstar.bean.UserBean;
import air.com.bobi.kidstar.controller.utils.PhoneUtil;
import air.com.bobi.kidstar.controller.utils.SharedPreferencesUtil;
import air.com.bobi.kidstar.tools.NetworkUtil2;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bobi.kidstar.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.comm.core.listeners.Listeners;
import com.youzan.sdk.YouzanJsBridge;
import com.youzan.sdk.YouzanJsHandler;
import com.youzan.sdk.YouzanJsHelper;
import com.youzan.sdk.YouzanShareData;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 有赞商城
 * 
 */
public class YouZanStoreFragment extends Fragment implements YouzanJsHandler {
	/**
	 * Kept across onCreateView calls, so the WebView and its loaded page survive when the
	 * fragment's view is rebuilt.
	 */
	private View rootView;

	private ImageView iv_fresh;
	private LinearLayout layout_none;
	private Button btn_mylogin;
	private RelativeLayout rlayou_nonetwork;
	private WebView webView;
	public static boolean loginFlag = false;

	private AlertDialog dlg;
	private ImageView iview_back;

	/**
	 * Starts true and is set false by onReceivedError; onCreateView reinflates the layout only
	 * when it is false.
	 */
	private boolean loadSuccessFlag = true;


	/**
	 * Both clients are created once per fragment instance and reused by every WebView that init
	 * sets up.
	 */
	private final YouzanWebViewClient youzanWebViewClient =
	    new YouzanWebViewClient();
	private final YouzanWebChromeClient youzanWebChromeClient =
	    new YouzanWebChromeClient();
	private YouzanJsBridge youzanJsBridge;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A view can have only one parent, so a reused root must be detached from its old
		// container before it is returned again.
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
			// After a failed load, a fresh layout and WebView are inflated so the homepage is
			// requested again.
			if (!loadSuccessFlag) {
				rootView = inflater.inflate(R.layout.fragment_youzanstore, null);
				init(rootView);
			}
		} else {
			rootView = inflater.inflate(R.layout.fragment_youzanstore, null);
			init(rootView);
		}
		Log.e(getClass().getSimpleName(), "===================>>onCreateView");
		
		// Runs on every view creation, reused or new, so the overlay state and the user info
		// pushed to the page match the current login.
		setCengVisibility();
		login();

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	public void init(View rootView) {
		iview_back = (ImageView) rootView.findViewById(R.id.iv_top_left);
		iview_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only navigates the WebView's own history, then refreshes the overlay and
				// back-arrow state for the new page.
				if (webView != null && webView.canGoBack()) {
					webView.goBack();
					setCengVisibility();
				}
			}
		});
		// INVISIBLE rather than GONE keeps the arrow's space in the title bar while there is no
		// history.
		iview_back.setVisibility(View.INVISIBLE);
		
		 ((TextView)rootView.findViewById(R.id.tv_top_title)).setText("精 选");
		
		TextView tv_fresh = (TextView) rootView
				.findViewById(R.id.tv_title_save);
		tv_fresh.setText("刷 新");
		// The text refresh button is hidden; the refresh icon below is used instead.
		tv_fresh.setVisibility(View.GONE);
			
		iv_fresh = (ImageView)rootView.findViewById(R.id.iv_setting);
		iv_fresh.setImageResource(R.drawable.btn_refresh);
		iv_fresh.setVisibility(View.VISIBLE);
		iv_fresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (webView != null) {
					webView.reload();
				}
			}
		});

		layout_none = (LinearLayout) rootView
				.findViewById(R.id.youzanstore_layout);
		// The empty listener makes the overlay clickable, so taps on it are consumed instead of
		// reaching views beneath it.
		layout_none.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 不处理事件
			}
		});
		btn_mylogin = (Button) rootView.findViewById(R.id.btn_mylogin);
		// No follow-up action after login is added here.
		btn_mylogin.setOnClickListener(new Listeners.LoginOnViewClickListener() {

			@Override
			protected void doAfterLogin(View arg0) {
			}
		});

		rlayou_nonetwork = (RelativeLayout) rootView
				.findViewById(R.id.rlayout_nonetwork);

	    // The bridge gets this fragment as its handler and is exposed to page scripts as
	    // "androidJS", so page calls arrive at onCheckUserInfo, onGetShareData and onWebReady.
	    youzanJsBridge = new YouzanJsBridge(this);
		webView = (WebView) rootView.findViewById(R.id.youzanstore_webview);
		webView.setWebViewClient(youzanWebViewClient);
		webView.setWebChromeClient(youzanWebChromeClient);
		webView.addJavascriptInterface(youzanJsBridge, "androidJS");
		
		// The bridge and the store page both rely on JavaScript, so it must be enabled before the
		// first load.
		webView.getSettings().setJavaScriptEnabled(true);
		
		// 启用 DOM 存储
		webView.getSettings().setDomStorageEnabled(true);
		// 启用数据库
		webView.getSettings().setDatabaseEnabled(true);
		// The page's web database and app cache live in app-private directories created by getDir.
		String dbPath =
		    getActivity().getApplicationContext()
		        .getDir("youzan_databases", getActivity().MODE_PRIVATE)
		        .getPath();
		webView.getSettings().setDatabasePath(dbPath);

		webView.getSettings().setAppCacheEnabled(true);
		String appCaceDir =
		    getActivity().getApplicationContext()
		        .getDir("youzan_appcache", getActivity().MODE_PRIVATE)
		        .getPath();
		webView.getSettings().setAppCachePath(appCaceDir);
		// Cached copies are used whenever present, even if stale, and the network is used only on
		// a cache miss.
		webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		
		webView.requestFocus();
		Log.e(getClass().getSimpleName(),
	        "===========>>kdtunion_YOUR_UA " + PhoneUtil.getVersionName());
		// Appends a marker token and the app version to the default agent, e.g. "Mozilla/5.0 ..."
		// becomes "Mozilla/5.0 ... kdtunion_YOUR_UA 2.1".
		String youzanUA =
		    webView.getSettings().getUserAgentString() + " "
		        + "kdtunion_YOUR_UA" + " " + PhoneUtil.getVersionName();
		webView.getSettings().setUserAgentString(youzanUA);
		webView.loadUrl("http://wap.koudaitong.com/v2/showcase/homepage?kdt_id=121121");
	}

	// 设置控件可见性
	private void setCengVisibility() {
		// Logged in shows the refresh icon and hides the overlay and login button; logged out does
		// the reverse.
		if (SharedPreferencesUtil.getBoolean("isLogin", false)) {
			iv_fresh.setVisibility(View.VISIBLE);
			layout_none.setVisibility(View.GONE);
			btn_mylogin.setVisibility(View.GONE);
		} else {
			iv_fresh.setVisibility(View.GONE);
			layout_none.setVisibility(View.VISIBLE);
			btn_mylogin.setVisibility(View.VISIBLE);
		}
		
		// The back arrow is visible only while the WebView has a page to go back to.
		if (webView.canGoBack()) {
			iview_back.setVisibility(View.VISIBLE);
		} else {
			iview_back.setVisibility(View.INVISIBLE);
		}
	}

	// 无网络的处理
	@Override
	public void onResume() {
		super.onResume();
		// The network check runs on each resume, so the no-network panel follows connectivity
		// changes made while the fragment was paused.
		if (NetworkUtil2.isAvailableOfNetwork()) {
			rlayou_nonetwork.setVisibility(View.GONE);
		} else {
			rlayou_nonetwork.setVisibility(View.VISIBLE);
		}
		// Paired with onPageEnd in onPause so analytics counts the time the page is in the
		// foreground.
		MobclickAgent.onPageStart(getClass().getSimpleName());
		
		setCengVisibility();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}

	@Override
	public void onDestroy() {
		// Dismisses a showing dialog before the fragment goes away.
		if (dlg != null && dlg.isShowing()) {
			dlg.dismiss();
		}
		super.onDestroy();
	}
	
	 @Override
	    public void onCheckUserInfo() {
	        // The page asks for the user through the bridge; the answer is to push the current
	        // user's data again.
	        login();

	    }
	 
	 /**
	  * Builds the user fields from the application's UserBean and sends them to the page; the
	  * nickname fills both the name and nickname slots.
	  */
	 private void login(){
        UserBean user = MyAppliction.getInstance().getUserBean();
        
        String userId = user.userid;
        String userName = user.nickname;
        String nickName = user.nickname;
        String telephone = "";
        
        // Matches 11-digit ids that start with 1 followed by 3, 4, 5, 7 or 8; e.g. an id of 1 then
        // 3 then nine digits becomes the telephone, while any other id leaves it empty.
        Pattern p = Pattern.compile("^1(3|5|7|8|4)\\d{9}");
        Matcher m = p.matcher(user.userid);
        if(m.matches()){
        	telephone = userId;
        }
        
        int sex = 0;
        // Stored sex 0 is sent as 1, and every other value is sent as 2.
        if (user.sex==0) {
        	sex = 1;
		} else {
			sex = 2;
		}
        
        // No avatar is sent; the page always receives an empty string.
        String avatar = "";
        
        Log.e(getClass().getSimpleName(), "=============================================================");
        Log.e(getClass().getSimpleName(), "login onCheckUserInfo======>>userId "+userId);
        Log.e(getClass().getSimpleName(), "login onCheckUserInfo======>>userName "+userName);
        Log.e(getClass().getSimpleName(), "login onCheckUserInfo======>>nickName "+nickName);
        Log.e(getClass().getSimpleName(), "login onCheckUserInfo======>>telephone "+telephone);
        Log.e(getClass().getSimpleName(), "login onCheckUserInfo======>>sex "+sex);
        Log.e(getClass().getSimpleName(), "login onCheckUserInfo======>>avatar "+avatar);
        Log.e(getClass().getSimpleName(), "=============================================================");
        
        parseDataToJs( userId,nickName,userName,sex,telephone,avatar);
	 }
	
    private void parseDataToJs(final String userId, final String nickName,
            final String userName, final int gender, final String telephone, final String avatar){
        // Posting defers the call to the thread that owns the WebView, because login is reached
        // both from onCreateView and from the bridge callback.
        webView.post(new Runnable() {
            @Override
            public void run() {
                YouzanJsHelper.passUserInfoToJs(webView,userId, nickName, userName, gender, telephone, avatar);
            }
        });
    }

	
    @Override
    public void onGetShareData(YouzanShareData youzanShareData) {
        // Share data from the page is only logged; nothing is shared.
        String title = youzanShareData.getTitle();
        String desc = youzanShareData.getDesc();
        String link = youzanShareData.getLink();
        String imageUrl = youzanShareData.getImgUrl();
        Log.e(getClass().getSimpleName(), "onGetShareData======>>"+title+" "+desc+" "+link+" "+imageUrl);
    }
    
    /**
     * Every page event refreshes the overlay and back arrow, because navigation changes canGoBack.
     */
    private class YouzanWebViewClient extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, int errorCode,
            String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            String errorMsg =
                "errorCode:" + errorCode + "\ndescription:" + description
                    + "\nfailingUrl:" + failingUrl;
            Log.e(getClass().getSimpleName(),
                "====>>onReceivedError " + errorMsg);
            // Marks the failure so the next onCreateView rebuilds the WebView instead of reusing
            // the failed one.
            loadSuccessFlag = false;
            setCengVisibility();
        }

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			Log.e(getClass().getSimpleName(),
					"====>>onPageStarted " + url);
			setCengVisibility();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			Log.e(getClass().getSimpleName(),
					"====>>onPageFinished " + url);
			// Tells the SDK that the page has finished loading, before the visibility refresh.
			YouzanJsHelper.setWebReady(view);
			setCengVisibility();
		}

		@Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.e(getClass().getSimpleName(),
                "====>>shouldOverrideUrlLoading " + url);
            setCengVisibility();

            // The helper returns false when it does not take the URL, and the WebView then loads
            // it itself; returning true stops the default load, so the page is not loaded twice.
            if (!YouzanJsHelper.handlerWapWeixinPay(getActivity(), url)) {
                view.loadUrl(url);
            }

            return true;
        }
    }
	
    /**
     * Every override only logs the event and returns the default WebChromeClient result, so
     * dialogs and console output behave as usual.
     */
    private class YouzanWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message,
            JsResult result) {
            Log.e(getClass().getSimpleName(),
                "=========>>onJsAlert " + url + " " + message);
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message,
            JsResult result) {
            Log.e(getClass().getSimpleName(),
                "=========>>onJsPrompt " + url + " " + message);
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message,
            String defaultValue, JsPromptResult result) {
            Log.e(getClass().getSimpleName(),
                "=========>>onJsPrompt " + url + " " + message + " "
                    + defaultValue);
            return super.onJsPrompt(view, url, message, defaultValue, result);

        }

        @Override
        public boolean onJsBeforeUnload(WebView view, String url,
            String message, JsResult result) {
            Log.e(getClass().getSimpleName(),
                "=========>>onJsBeforeUnload " + url + " " + message);
            return super.onJsBeforeUnload(view, url, message, result);
        }

        @Deprecated
        @Override
        public void onConsoleMessage(String message, int lineNumber,
            String sourceID) {
            super.onConsoleMessage(message, lineNumber, sourceID);
            Log.e(getClass().getSimpleName(),
                "=========>>onConsoleMessage1 " + message);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            Log.e(getClass().getSimpleName(),
                "=========>>onConsoleMessage2 " + consoleMessage.message());
            return super.onConsoleMessage(consoleMessage);
        }
    }
    
    /**
     * Nothing is done when the page reports it is ready.
     */
    @Override
    public void onWebReady() {
    }
}
