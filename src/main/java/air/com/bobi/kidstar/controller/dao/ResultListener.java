/*
 * Callback carrying a request's success flag, result text, or Volley error.
 */
package air.com.bobi.kidstar.controller.dao;

import com.android.volley.VolleyError;

public interface ResultListener {

	void onResult(boolean success, String result, VolleyError error);
}
