// Stand-in for the Umeng community SDK: a community topic, equal to another by id.
package com.umeng.comm.core.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class Topic implements Parcelable {

	public String id;
	public String name;
	/** Link to the page of topics that follows this one. */
	public String nextPage;

	@Override
	public boolean equals(Object o) {
		return o instanceof Topic && id != null && id.equals(((Topic) o).id);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(nextPage);
	}

	public static final Creator<Topic> CREATOR = new Creator<Topic>() {
		@Override
		public Topic createFromParcel(Parcel in) {
			Topic topic = new Topic();
			topic.id = in.readString();
			topic.name = in.readString();
			topic.nextPage = in.readString();
			return topic;
		}

		@Override
		public Topic[] newArray(int size) {
			return new Topic[size];
		}
	};
}
