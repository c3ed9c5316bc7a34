// Stand-in for the Umeng community SDK: an answer carrying a result.
package com.umeng.comm.core.nets.responses;

import com.umeng.comm.core.nets.Response;

public class AbsResponse<T> extends Response {

	public T result;
}
