// Stand-in for the Umeng community SDK: its local topic store, kept in memory.
package com.umeng.comm.core.db.ctrl.impl;

import android.os.Handler;
import android.os.Looper;

import com.umeng.comm.core.beans.Topic;
import com.umeng.comm.core.listeners.Listeners;

import java.util.ArrayList;
import java.util.List;

public class DatabaseAPI {

	private static final DatabaseAPI instance = new DatabaseAPI();

	private final TopicDBAPI topicDBAPI = new TopicDBAPI();

	public static DatabaseAPI getInstance() {
		return instance;
	}

	public TopicDBAPI getTopicDBAPI() {
		return topicDBAPI;
	}

	public static class TopicDBAPI {

		private final List<Topic> topics = new ArrayList<Topic>();

		/** Answers later, on the main thread, with a copy of the stored topics. */
		public void loadTopicsFromDB(final Listeners.SimpleFetchListener<List<Topic>> listener) {
			final List<Topic> copy;
			synchronized (topics) {
				copy = new ArrayList<Topic>(topics);
			}
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onComplete(copy);
				}
			});
		}

		public void saveTopicsToDB(List<Topic> newTopics) {
			synchronized (topics) {
				topics.removeAll(newTopics);
				topics.addAll(newTopics);
			}
		}
	}
}
