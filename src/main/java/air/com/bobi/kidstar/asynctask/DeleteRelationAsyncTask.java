/*
 * Deletes the relation between a child id and a user id in the background through RelationDao,
 * with no result returned or shown; both ids are cleared once the task finishes or is cancelled,
 * after which the instance holds no ids.
 */
package air.com.bobi.kidstar.asynctask;

import air.com.bobi.kidstar.controller.dao.RelationDao;

import android.os.AsyncTask;

public class DeleteRelationAsyncTask extends AsyncTask<String, String, String>{
	private String childId;
	private String userId;
	
	public DeleteRelationAsyncTask(String childId,String userId){
		this.childId = childId;
		this.userId = userId;
	}
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		setNullValue();
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		setNullValue();
	}
	
	
	@Override
	protected String doInBackground(String... params) {
		new RelationDao().deleteRelation(childId,userId);
		return null;
	}
	
	private void setNullValue(){
		childId = null;
		userId = null;
	}
}
