package air.com.bobi.kidstar.asynctask;

import air.com.bobi.kidstar.controller.dao.ChildDao;
import air.com.bobi.kidstar.model.RequestResult;

import android.os.AsyncTask;

/**
 * Uploads a child's head image to the server: execute(childId, headImagePath). Nothing is shown;
 * the caller has already saved the path locally.
 */
public class UploadChildHeadImageAsyncTask extends AsyncTask<String, String, RequestResult> {

	@Override
	protected RequestResult doInBackground(String... params) {
		return new ChildDao().uploadHeadImage(params[0], params[1]);
	}
}
