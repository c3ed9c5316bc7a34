// Stand-in for the Umeng community SDK: the community user, with the fields the app sets and logs.
package com.umeng.comm.core.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class CommUser implements Parcelable {

	public enum Gender {
		MALE, FEMALE
	}

	public String id;
	public String name;
	public String iconUrl;
	public Gender gender;
	public Source source;
	public int age;
	public String customField;
	public int fansCount;
	public int feedCount;
	public int followCount;
	public int level;
	public String levelTitle;
	public int status;
	public int unReadCount;
	public boolean isFollowed;
	public String token;

	/** The id as a number, or null when it is not one. */
	public Long getId() {
		try {
			return Long.valueOf(id);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(iconUrl);
		dest.writeString(gender == null ? null : gender.name());
		dest.writeString(source == null ? null : source.name());
	}

	public static final Creator<CommUser> CREATOR = new Creator<CommUser>() {
		@Override
		public CommUser createFromParcel(Parcel in) {
			CommUser user = new CommUser();
			user.id = in.readString();
			user.name = in.readString();
			user.iconUrl = in.readString();
			String gender = in.readString();
			user.gender = gender == null ? null : Gender.valueOf(gender);
			String source = in.readString();
			user.source = source == null ? null : Source.valueOf(source);
			return user;
		}

		@Override
		public CommUser[] newArray(int size) {
			return new CommUser[size];
		}
	};

	@Override
	public String toString() {
		return "CommUser [id=" + id + ", name=" + name + ", iconUrl=" + iconUrl + ", gender=" + gender
				+ ", source=" + source + "]";
	}
}
