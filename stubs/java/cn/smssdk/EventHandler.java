// Stand-in for the SMS verification SDK: told the outcome of each SMSSDK request.
package cn.smssdk;

public class EventHandler {

	/**
	 * @param result SMSSDK.RESULT_COMPLETE, or another value with a Throwable as data whose message
	 *               is JSON with a "detail" text
	 */
	public void afterEvent(int event, int result, Object data) {
	}
}
