// Stand-in for the Umeng community SDK: the answer to a topic list request.
package com.umeng.comm.core.nets.responses;

import com.umeng.comm.core.beans.Topic;

import java.util.List;

public class TopicResponse extends AbsResponse<List<Topic>> {
}
