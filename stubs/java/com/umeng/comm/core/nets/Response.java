// Stand-in for the Umeng community SDK: the answer to a request, 0 meaning success.
package com.umeng.comm.core.nets;

public class Response {

	public int errCode;
	public String errMsg;
}
