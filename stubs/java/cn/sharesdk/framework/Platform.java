// Stand-in for ShareSDK: a social platform. There is no platform service: sign-in succeeds at once
// with a user made from the platform's name (id = the name in lower case, no gender, no picture),
// and a share is accepted and goes nowhere. The listener is called on a worker thread, after the
// caller's turn on the main thread.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Locale;

import cn.sharesdk.tencent.qq.QQ;

public class Platform {

	private static final int ACTION_USER_INFO = 1;
	private static final int ACTION_SHARE = 2;

	private final String name;
	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** Signs in and gets the user (account null = the signed-in user). */
	public void showUser(String account) {
		db.userId = name.toLowerCase(Locale.US);
		db.userName = name;
		db.userIcon = "";
		final HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("nickname", db.userName);
		if (QQ.NAME.equals(name)) {
			// QQ's user info carries its picture here.
			res.put("figureurl_qq_1", db.userIcon);
		}
		complete(ACTION_USER_INFO, res);
	}

	public void share(ShareParams params) {
		complete(ACTION_SHARE, new HashMap<String, Object>(params.values));
	}

	private void complete(final int action, final HashMap<String, Object> res) {
		final PlatformActionListener l = listener;
		if (l == null) {
			return;
		}
		// Started once the caller's turn on the main thread is over, as after a real sign-in screen.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				new Thread(new Runnable() {
					@Override
					public void run() {
						l.onComplete(Platform.this, action, res);
					}
				}).start();
			}
		});
	}

	public static class ShareParams {

		final HashMap<String, Object> values = new HashMap<String, Object>();

		public void setTitle(String title) {
			values.put("title", title);
		}

		public void setTitleUrl(String titleUrl) {
			values.put("titleUrl", titleUrl);
		}

		public void setText(String text) {
			values.put("text", text);
		}

		public void setImagePath(String imagePath) {
			values.put("imagePath", imagePath);
		}

		public void setUrl(String url) {
			values.put("url", url);
		}

		public void setSite(String site) {
			values.put("site", site);
		}

		public void setSiteUrl(String siteUrl) {
			values.put("siteUrl", siteUrl);
		}

		public void setVenueName(String venueName) {
			values.put("venueName", venueName);
		}
	}
}
