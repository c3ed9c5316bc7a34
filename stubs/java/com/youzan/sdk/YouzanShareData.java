// Stand-in for the Youzan web store SDK: what a store page offers to share.
package com.youzan.sdk;

public class YouzanShareData {

	private String title;
	private String desc;
	private String link;
	private String imgUrl;

	public String getTitle() {
		return title;
	}

	public String getDesc() {
		return desc;
	}

	public String getLink() {
		return link;
	}

	public String getImgUrl() {
		return imgUrl;
	}
}
