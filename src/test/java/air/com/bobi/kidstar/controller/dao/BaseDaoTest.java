/*
 * Checks that a GET through UserDao carries a name holding spaces, an ampersand and non-ASCII
 * characters to AppServer unchanged, expecting a 200 result whose JSON data returns that exact
 * name.
 */
package air.com.bobi.kidstar.controller.dao;

import static org.junit.Assert.assertEquals;

import air.com.bobi.kidstar.model.RequestResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.AppServer;

/** The daos' GET form: the server gets each parameter value as it was given. */
@RunWith(RobolectricTestRunner.class)
public class BaseDaoTest {

	@Test
	public void getSendsANicknameWithSpacesAndChineseAsItIs() throws Exception {
		// The server has to be running before the dao call, or the request has nothing to reach.
		AppServer.start();
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", "13600000008");
		// In a query string a raw '&' splits the value and a space ends it, so the name comes back
		// whole only if each value is encoded as it is sent.
		params.put("name", "小明 & Tom");
		RequestResult result = new UserDao(1).getName(params);
		assertEquals("200", result.getCode());
		assertEquals("小明 & Tom", new JSONObject(result.getData()).getString("name"));
	}
}
