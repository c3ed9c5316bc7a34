// Stand-in for the Umeng community SDK: gives the CommunitySDK for a context.
package com.umeng.comm.core.impl;

import android.content.Context;

import com.umeng.comm.core.CommunitySDK;

public class CommunityFactory {

	public static CommunitySDK getCommSDK(Context context) {
		return new CommunitySDK(context);
	}
}
