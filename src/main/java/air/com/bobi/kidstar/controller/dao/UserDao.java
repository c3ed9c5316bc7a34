/*
 * Makes user account calls against the server: existence check, login, registration, password
 * change, name lookup, head image URL, and adding or updating a profile. Most methods copy the
 * caller's parameters or bean fields into a new map, add any fixed keys, and send it to a fixed
 * endpoint with doPost when requestType is 0 and doGet otherwise. The server reply comes back
 * unparsed as BaseDao's RequestResult. getName and getLateUserInfo call the same endpoint with
 * different parameters.
 */
package air.com.bobi.kidstar.controller.dao;

import air.com.bobi.kidstar.bean.UserBean;
import air.com.bobi.kidstar.model.RequestResult;

import java.util.HashMap;
import java.util.Map;

/**
 * Description: 用户Dao层
 */
public class UserDao extends BaseDao {
    /**
     * 默认使用post提交
     */
    public UserDao() {
        requestType = 0;
    }

    /**
     * @param requestType
     *            请求提交类型：0代表post提交，其他值代表get提交
     */
    public UserDao(int requestType) {
        // Any nonzero value is stored as 1, so only 0 selects POST.
        if (requestType == 0) {
            this.requestType = 0;
        } else {
            this.requestType = 1;
        }
    }

    /**
     * Description:根据ID或账号判断服务端否存在
     * 
     * @param _params
     *            参数列表
     * @return 返回结果
     */
    public RequestResult userIsExist(Map<String, String> _params) {

        // "act" is put first, so a caller key named "act" replaces it.
        Map<String, String> map = new HashMap<String, String>();
        map.put("act", "is_login");
        // Copying leaves the caller's map unchanged; a null or empty map sends only "act".
        if (_params != null && _params.keySet().size() > 0) {
            for (String key : _params.keySet()) {
                map.put(key, _params.get(key));
            }
        }
        String requestUrl = "http://portal.example/result/index.php/Home/Index/checkregister/";
        return requestType == 0 ? doPost(requestUrl, map)
                : doGet(requestUrl, map);
    }

    /**
     * Description:用户登录（验证用户名、验证密码）
     * 
     * @param _params
     *            参数列表
     * @return 返回结果
     */
    public RequestResult login(Map<String, String> _params) {
        Map<String, String> map = new HashMap<String, String>();
        // A null or empty map sends a request with no parameters.
        if (_params != null && _params.keySet().size() > 0) {
            for (String key : _params.keySet()) {
                map.put(key, _params.get(key));
            }
        }
        String requestUrl = "http://portal.example/result/index.php?m=home&c=index&a=check";
        return requestType == 0 ? doPost(requestUrl, map)
                : doGet(requestUrl, map);
    }

    /**
     * Description:注册
     * 
     * @param _params
     *            参数列表
     * @return 返回结果
     */
    public RequestResult regist(Map<String, String> _params) {
        Map<String, String> map = new HashMap<String, String>();
        // The copy happens when the method is called, so later changes to the caller's map do not
        // reach this request.
        if (_params != null && _params.keySet().size() > 0) {
            for (String key : _params.keySet()) {
                map.put(key, _params.get(key));
            }
        }
        String url = "http://portal.example/result/index.php?m=home&c=index&a=register";
        return requestType == 0 ? doPost(url, map) : doGet(url, map);
    }

    /**
     * Description:修改密码
     * 
     * @param _params
     *            参数列表
     * @return 返回结果
     */
    public RequestResult modifyPassword(Map<String, String> _params) {
        Map<String, String> map = new HashMap<String, String>();
        // Same copy-then-send pattern as login; the keys the server expects come entirely from the
        // caller.
        if (_params != null && _params.keySet().size() > 0) {
            for (String key : _params.keySet()) {
                map.put(key, _params.get(key));
            }
        }
        String url = "http://portal.example/result/index.php?m=home&c=index&a=updatepassword";
        return requestType == 0 ? doPost(url, map) : doGet(url, map);
    }

    /**
     * Description:查询用户名
     * 
     * @param _params
     *            参数列表
     * @return 返回结果
     */
    public RequestResult getName(Map<String, String> _params) {
        Map<String, String> map = new HashMap<String, String>();
        // Whatever keys the caller supplies are forwarded as they are; nothing is added.
        if (_params != null && _params.keySet().size() > 0) {
            for (String key : _params.keySet()) {
                map.put(key, _params.get(key));
            }
        }
        String requestUrl = "http://portal.example/result/index.php?m=home&c=index&a=checkname";
        return requestType == 0 ? doPost(requestUrl, map)
                : doGet(requestUrl, map);
    }

    /**
     * Description:获取头像地址
     * 
     * @param _params
     *            参数列表
     * @return 返回结果
     */
    public RequestResult getHeadImageUrl(Map<String, String> _params) {
        // The caller's map is passed straight through without copying, so null means the request
        // carries no parameters.
        return requestType == 0 ? doPost(
                "http://portal.example/result/index.php/Home/Index/getimg/", _params)
                : doGet(
                        "http://portal.example/result/index.php/Home/Index/getimg/",
                        _params);
    }

    /**
     * Description:新增，更新用户信息
     * 
     * @param bean
     *            用户信息
     * @return 返回结果
     */
    public RequestResult AddAndUpdateUser(UserBean bean) {
        // The bean must not be null. sex and type are turned into text with String.valueOf, and
        // the other fields are passed as they are, so a null field is left to BaseDao's encoding.
        Map<String, String> map = new HashMap<String, String>();
        map.put("mod", "appuser");
        map.put("act", "addUser");
        map.put("userid", bean.userid);
        map.put("nickname", bean.nickname);
        map.put("password", bean.password);
        map.put("head", bean.head);
        map.put("sex", String.valueOf(bean.sex));
        map.put("type", String.valueOf(bean.type));
        map.put("time", bean.time);
        map.put("isValid", bean.is_valid);
        map.put("syncflag", bean.syncflag);
        // Goes to the shared interface endpoint with mod "appuser" and act "addUser", the same
        // endpoint RelationDao uses.
        return requestType == 0 ? doPost(
                "http://portal.example/interface/", map) : doGet(
                "http://portal.example/interface/", map);

    }

    /**
     * Description:更新用户信息(昵称、性别、头像)
     * 
     * @param bean
     *            用户
     */
    public RequestResult updateUser(UserBean bean) {
        Map<String, String> map = new HashMap<String, String>();
        // Only these four fields are sent; the password and the other bean fields are left out.
        map.put("userid", bean.userid);
        map.put("nickname", bean.nickname);
        map.put("sex", String.valueOf(bean.sex));
        map.put("head", bean.head);
        String requestUrl = "http://portal.example/result/index.php?m=home&c=index&a=updateuserinfoauto";
        return requestType == 0 ? doPost(requestUrl, map) : doGet(requestUrl, map);
    }

    /**
     * Description: 得到最新用户信息
     * 
     * @param bean
     *            UserBean
     * @return 返回结果
     */
    public RequestResult getLateUserInfo(UserBean bean) {
        Map<String, String> map = new HashMap<String, String>();
        // Sent to the same endpoint as getName, with the ID and nickname under the keys "id" and
        // "name".
        map.put("id", bean.userid);
        map.put("name", bean.nickname);
        String requestUrl = "http://portal.example/result/index.php?m=home&c=index&a=checkname";
        return requestType == 0 ? doPost(requestUrl, map) : doGet(requestUrl, map);
    }
}
