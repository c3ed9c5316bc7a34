/*
 * Makes child-related server calls on top of BaseDao: uploading and looking up a head image,
 * binding and unbinding a child to a parent, and fetching a transcript. Only getHeadImage follows
 * requestType. bind, unBind and getTranscript always use GET with the IDs written straight into
 * the query string, and the upload goes through FileUtil instead of BaseDao.
 */
package air.com.bobi.kidstar.controller.dao;

import air.com.bobi.kidstar.controller.utils.FileUtil;
import air.com.bobi.kidstar.model.RequestResult;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Description: 孩子信息Dao层
 */
public class ChildDao extends BaseDao {
	
	/**
	 * 默认使用post提交
	 */
	public ChildDao() {
		requestType = 0;
	}
	
	/**
	 * @param requestType 请求提交类型：0代表post提交，其他值代表get提交
	 */
	public ChildDao(int requestType) {
		// Any nonzero value is stored as 1, so requestType is always 0 (POST) or 1 (GET).
		if(requestType == 0) {
			this.requestType = 0;
		} else {
			this.requestType = 1;
		}
	}
	
	/**
	 * Description:上传孩子头像
	 * @param childId 孩子ID
	 * @param headImagePath 图片路径
	 * @return
	 */
	public RequestResult uploadHeadImage(String childId, String headImagePath) {
		Map<String, File> map = new HashMap<String, File>();
		// The file goes under form key "image" and the child ID under "userid"; the path is not
		// checked for existence here.
		map.put("image", new File(headImagePath));
		
		Map<String, String> tMap = new HashMap<String, String>();
		tMap.put("userid", childId);
		
		String requestUrl = "http://portal.example/result/index.php?m=home&c=index&a=setimage";
		// The result comes from FileUtil, and requestType plays no part in this upload.
		return FileUtil.uploadFileByHttpClient(requestUrl, tMap, map);
		
	}
	
	/**
	 * Description:获取孩子头像信息
	 * @param childId 孩子Id
	 * @return
	 */
	public RequestResult getHeadImage(String childId) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userid", childId);
		String requestUrl = "http://portal.example/result/index.php?m=home&c=index&a=getimage";
		// Sends only "userid", by POST or GET according to requestType.
		return requestType == 0 ? doPost(requestUrl, map)
				: doGet(requestUrl, map);
	}
	
	/**
	 * Description:绑定。
	 * @param childId 孩子Id
	 * @param pid   家长ID
	 * @return
	 */
	public RequestResult bind(String childId, String pid) {
		// The IDs are joined in without URL encoding, and BaseDao adds no parameters, so the URL
		// is sent as built.
		String requestUrl = "http://scores.example/binding.php?bid="+childId+"&pid="+pid;
		return doGet(requestUrl);
	}
	
	
	/**
	 * Description:解绑。
	 * @param childId 孩子ID
	 * @param pid 家长ID
	 * @return
	 */
	public RequestResult unBind(String childId, String pid) {
	        String requestUrl = "http://scores.example/unbind.php?bid="+childId+"&pid="+pid;
	        return doGet(requestUrl);
	}

	/**
	 * Description:成绩单
	 * @param childId 孩子ID
	 * @return
	 */
	public RequestResult getTranscript(String childId) {
		String requestUrl = "http://scores.example/get_score_varege.php?bid="+childId;
		return doGet(requestUrl);
	}
}
