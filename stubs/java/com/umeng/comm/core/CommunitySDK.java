// Stand-in for the Umeng community SDK: there is no community server, so it has no topics, and
// profile and portrait changes are kept on the device as the logged-in user. Answers come later,
// on the main thread.
package com.umeng.comm.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.beans.Topic;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.nets.Response;
import com.umeng.comm.core.nets.responses.PortraitUploadResponse;
import com.umeng.comm.core.nets.responses.TopicResponse;
import com.umeng.comm.core.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class CommunitySDK {

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public CommunitySDK(Context context) {
		this.context = context.getApplicationContext();
		// Loads the user saved by an earlier run.
		CommonUtils.getLoginUser(this.context);
	}

	public void fetchTopics(final Listeners.FetchListener<TopicResponse> listener) {
		listener.onStart();
		final TopicResponse response = new TopicResponse();
		response.result = new ArrayList<Topic>();
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(response);
			}
		});
	}

	/** There are no further pages: the answer has no result. */
	public <T> void fetchNextPageData(String url, Class<T> type, final Listeners.SimpleFetchListener<T> listener) {
		final T response;
		try {
			response = type.newInstance();
		} catch (Exception e) {
			throw new IllegalArgumentException(type.getName(), e);
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(response);
			}
		});
	}

	public void updateUserProfile(CommUser user, final Listeners.CommListener listener) {
		listener.onStart();
		CommonUtils.saveLoginUserInfo(context, user);
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(new Response());
			}
		});
	}

	/** Keeps the portrait in the app's files; its file URL becomes the icon URL. */
	public void updateUserProtrait(Bitmap bitmap, final Listeners.SimpleFetchListener<PortraitUploadResponse> listener) {
		listener.onStart();
		final PortraitUploadResponse response = new PortraitUploadResponse();
		File file = new File(context.getFilesDir(), "umeng_comm_portrait.png");
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
			response.mIconUrl = Uri.fromFile(file).toString();
			response.mJsonObject = new JSONObject().put("icon_url", response.mIconUrl);
		} catch (IOException | JSONException e) {
			response.errCode = 1;
			response.errMsg = e.getMessage();
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(response);
			}
		});
	}
}
