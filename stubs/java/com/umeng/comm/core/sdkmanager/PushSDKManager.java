// Stand-in for the Umeng community SDK: its push service; there is none, so disabling it does nothing.
package com.umeng.comm.core.sdkmanager;

import com.umeng.comm.core.push.Pushable;

public class PushSDKManager {

	private static final PushSDKManager instance = new PushSDKManager();

	private final Pushable current = new Pushable() {
		@Override
		public void disable() {
		}
	};

	public static PushSDKManager getInstance() {
		return instance;
	}

	public Pushable getCurrentSDK() {
		return current;
	}
}
