// Stand-in for the Umeng community SDK: the answer to a portrait upload.
package com.umeng.comm.core.nets.responses;

import com.umeng.comm.core.nets.Response;

import org.json.JSONObject;

public class PortraitUploadResponse extends Response {

	public JSONObject mJsonObject;
	public String mIconUrl;
}
