// Stand-in for the Umeng community SDK: a topic's screen, showing the topic's name (extra "topic").
package com.umeng.comm.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.bobi.kidstar.R;
import com.umeng.comm.core.beans.Topic;

public class TopicDetailActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Topic topic = getIntent().getParcelableExtra("topic");
		TextView tv = new TextView(this);
		tv.setGravity(Gravity.CENTER);
		if (topic != null) {
			tv.setText(topic.name);
		} else {
			tv.setText(R.string.umeng_comm_no_content);
		}
		setContentView(tv);
	}
}
