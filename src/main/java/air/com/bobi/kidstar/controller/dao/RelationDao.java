/*
 * Reads and changes parent-child relations on the server through BaseDao and mirrors them into the
 * local database. getAllRelation, addRelation and deleteRelation each send a "mod"/"act" pair to
 * one shared endpoint, by POST or GET according to requestType. resetLocalRelations fetches the
 * server list and rebuilds the local relation table from it.
 */
package air.com.bobi.kidstar.controller.dao;

import air.com.bobi.kidstar.controller.utils.StringUtil;
import air.com.bobi.kidstar.db.DbManager;
import air.com.bobi.kidstar.model.RequestResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 关联Dao层
 */
public class RelationDao extends BaseDao {
	
	/**
	 * 默认使用post提交
	 */
	public RelationDao() {
		requestType = 0;
	}
	
	/**
	 * @param requestType 请求提交类型：0代表post提交，其他值代表get提交
	 */
	public RelationDao(int requestType) {
		// Any nonzero value is stored as 1.
		if(requestType == 0) {
			this.requestType = 0;
		} else {
			this.requestType = 1;
		}
	}
	
	/**
	 * Description:获取所有关联
	 * @return
	 */
	public RequestResult getAllRelation(String pid){
		Map<String, String> map = new HashMap<String, String>();
		map.put("mod", "relation");
		map.put("act", "getRelationall");
		map.put("pid", pid);
		String requestUrl = "http://portal.example/interface/";
		return requestType == 0 ? doPost(requestUrl, map)
				: doGet(requestUrl, map);
	}
	
	/**
	 * Description:添加关联
	 * @param childId
	 * @param pid
	 * @return
	 */
	public RequestResult addRelation(String childId, String pid) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("mod", "relation");
		map.put("act", "addRelation");
		map.put("childId", childId);
		map.put("pid", pid);
		// Both flags are sent as the fixed string "1" for every new relation.
		map.put("isValid", "1");
		map.put("syncflag", "1");
		
		String requestUrl = "http://portal.example/interface/";
		return requestType == 0 ? doPost(requestUrl, map)
				: doGet(requestUrl, map);
	}
	
	/**
	 * Description:服务端关联数据解析成本地数据
	 * @param userId 用户Id
	 */
	public void resetLocalRelations(String userId) {
		if(StringUtil.isEmpty(userId)) {
			return;
		}
		
		// This uses a new default instance, so the fetch is always a POST, whatever this
		// instance's requestType is.
		RelationDao relationDao = new RelationDao();
		RequestResult result = relationDao.getAllRelation(userId);
		// Anything other than HTTP 200, or a status field other than "1", leaves the local table
		// untouched.
		if("200".equals(result.getCode())) {
			try {
				JSONObject json = new JSONObject(result.getData());
				String status = json.getString("status");
				if("1".equals(status)) {
					// 删除所有本地关联
					DbManager.getInstance().dltRelation();
					JSONArray array = json.getJSONArray("data");
					for(int i=0; i<array.length(); i++) {
						JSONObject dataJsonObject = array.getJSONObject(i);
						// Each element must have "childid" and "pid"; a missing key throws
						// JSONException, which the catch below handles.
						String childId = dataJsonObject.getString("childid");
						String pId = dataJsonObject.getString("pid");
						DbManager.getInstance().insertRelation(childId, pId);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Description:删除关联
	 * @param childId 孩子Id
	 * @param pid 家长Id
	 * @return
	 */
	public RequestResult deleteRelation(String childId, String pid) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("mod", "relation");
		map.put("act", "relationDel");
		map.put("childId", childId);
		map.put("pid", pid);
		
		String requestUrl = "http://portal.example/interface/";
		return requestType == 0 ? doPost(requestUrl, map)
				: doGet(requestUrl, map);
	}
}
