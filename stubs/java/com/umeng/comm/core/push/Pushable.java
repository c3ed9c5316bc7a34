// Stand-in for the Umeng community SDK: the push service the community uses.
package com.umeng.comm.core.push;

public interface Pushable {

	void disable();
}
