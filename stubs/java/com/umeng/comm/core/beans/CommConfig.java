// Stand-in for the Umeng community SDK: its configuration, holding the logged-in user.
package com.umeng.comm.core.beans;

public class CommConfig {

	private static final CommConfig config = new CommConfig();

	/** Never null: a user with no id when nobody is logged in. */
	public CommUser loginedUser = new CommUser();

	public static CommConfig getConfig() {
		return config;
	}
}
