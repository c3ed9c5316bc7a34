/*
 * Sends the given UserBean to the server through UserDao.updateUser on a background thread. The
 * result is only logged; there is no dialog or UI change.
 */
package air.com.bobi.kidstar.asynctask;

import air.com.bobi.kidstar.bean.UserBean;
import air.com.bobi.kidstar.controller.dao.UserDao;
import air.com.bobi.kidstar.model.RequestResult;

import android.os.AsyncTask;
import android.util.Log;

public class UpdateUserInfoAsyncTask extends AsyncTask<UserBean, String, RequestResult>
{
	@Override
	protected RequestResult doInBackground(UserBean... params)
	{
		// Only params[0] is used; any further beans passed to execute are ignored.
		Log.e(getClass().getSimpleName(), "=========>>id: "+ params[0].userid);
		Log.e(getClass().getSimpleName(), "=========>>name: "+ params[0].nickname);
		Log.e(getClass().getSimpleName(), "=========>>sex: "+ params[0].sex);
		UserDao userDao = new UserDao(); 
		return userDao.updateUser(params[0]) ;
	}
	
	@Override
	protected void onPostExecute(RequestResult result)
	{
		super.onPostExecute(result);
		Log.e(getClass().getSimpleName(), "=========>>result "+ result.getData());
	}
	
}
