// Stand-in for the Umeng community SDK: the new-post screen, showing what the post is about
// (extra "behaviour_name_by_postedfeeds", else the name of the "topic" in the extras).
package com.umeng.comm.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.umeng.comm.core.beans.Topic;

public class PostFeedActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String subject = getIntent().getStringExtra("behaviour_name_by_postedfeeds");
		Topic topic = getIntent().getParcelableExtra("topic");
		if (TextUtils.isEmpty(subject) && topic != null) {
			subject = topic.name;
		}
		TextView tv = new TextView(this);
		tv.setGravity(Gravity.CENTER);
		tv.setText(subject);
		setContentView(tv);
	}
}
