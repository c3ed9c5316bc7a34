// Stand-in for ShareSDK: what a platform knows of its signed-in user.
package cn.sharesdk.framework;

public class PlatformDb {

	String userId;
	String userName;
	String userGender;
	String userIcon;

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	/** "m", "f", or null when unknown. */
	public String getUserGender() {
		return userGender;
	}

	public String getUserIcon() {
		return userIcon;
	}
}
