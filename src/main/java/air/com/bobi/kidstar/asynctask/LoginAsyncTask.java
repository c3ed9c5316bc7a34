/*
 * Logs a user in with phone number and password. doInBackground first fetches any existing profile
 * for that phone to pick up a stored nickname, then posts the credentials to the login endpoint.
 * On a successful reply onPostExecute saves the id in preferences, builds a local UserBean with a
 * default head image path, gets a community user and passes both to
 * ThirdPartyLoginActivity.UploadAndDownloadData for syncing. Failures show a toast with the server
 * message, a JSON error string or the raw result data.
 */
package air.com.bobi.kidstar.asynctask;

import air.com.bobi.kidstar.activity.ThirdPartyLoginActivity;
import air.com.bobi.kidstar.bean.UserBean;
import air.com.bobi.kidstar.controller.dao.UserDao;
import air.com.bobi.kidstar.controller.utils.FileUtil;
import air.com.bobi.kidstar.controller.utils.SharedPreferencesUtil;
import air.com.bobi.kidstar.controller.utils.StringUtil;
import air.com.bobi.kidstar.controller.utils.ToastUtil;
import air.com.bobi.kidstar.model.RequestResult;
import air.com.bobi.kidstar.tools.DataUtil;
import air.com.bobi.kidstar.tools.ShowDialogUtil;
import air.com.bobi.kidstar.tools.Tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.bobi.kidstar.R;
import com.umeng.comm.core.beans.CommUser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginAsyncTask extends
        AsyncTask<String, String, RequestResult> {
    private AlertDialog dlg;
    private Activity activity;
    private String phoneStr, passwordStr;
    /**
     * Passed to DataUtil.getUser as the login type; the constructor always replaces the default 3
     * with its type argument.
     */
    private int loginType = 3;
    private String nickname = "";
    
    public LoginAsyncTask(Activity activity, String phoneStr,
            String passwordStr,int type) {
        this.activity = activity;
        this.phoneStr = phoneStr;
        this.passwordStr = passwordStr;
        // The phone number is the nickname fallback when no earlier profile supplies one.
        this.nickname = phoneStr;
        this.loginType =type;
    }
    
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dlg = ShowDialogUtil.getShowDialog(activity,
                R.layout.dialog_progressbar, 0, 0, false);
    }
    
    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (dlg != null && dlg.isShowing()) {
            dlg.dismiss();
        }
    }
    
    @Override
    protected RequestResult doInBackground(String... params) {
        UserBean userBean = new UserBean();
        userBean.userid = phoneStr;
        // The profile lookup is best effort: a non-200 code or any exception leaves nickname as
        // the phone number, and the login request below runs in every case.
        RequestResult userInfoResult = new UserDao().getLateUserInfo(userBean);
        if ("200".equals(userInfoResult.getCode())) {
            try {
                JSONObject oldUserJson = new JSONObject(
                        userInfoResult.getData());
                Log.e(getClass().getSimpleName(),
                        "==================以前的数据=====================");
                String nickName = oldUserJson.optString("nickname", "");
                if (!StringUtil.isEmpty(nickName) && !"null".equals(nickName)) {
                    nickname = nickName;
                }
                Log.e(getClass().getSimpleName(), "=======>>nickName "+nickName);
                Log.e(getClass().getSimpleName(),
                        "==============================================");
            } catch (Exception e) {
            }
        }
        
        Map<String, String> map = new HashMap<String, String>();
        map.put("username", phoneStr);
        map.put("password", passwordStr);
        // The login call's result is what onPostExecute receives; the lookup result above only
        // feeds the nickname field.
        return new UserDao().login(map);
    }
    
    @Override
    protected void onPostExecute(RequestResult result) {
        super.onPostExecute(result);
        if (dlg != null && dlg.isShowing()) {
            dlg.dismiss();
        }
        // Success needs two checks: the transport code must be "200" and the JSON "error" field
        // must be "1"; any other error value shows the server's "msg" text.
        if ("200".equals(result.getCode())) {
            try {
                JSONObject json = new JSONObject(result.getData());
                if ("1".equals(json.optString("error"))) {// 登陆成功
                    FileUtil.clearWebViewCacheOfYouzan(activity);
                    SharedPreferences.Editor userEditor = SharedPreferencesUtil
                            .getSharedPreferences().edit();
                    // The phone number is stored as both user_id and username; commit writes
                    // synchronously before the rest of the setup.
                    userEditor.putString("user_id", phoneStr);
                    userEditor.putString("username", phoneStr);
                    userEditor.commit();
                    // getJSONObject throws when "user" is missing; the catch then shows the JSON
                    // error toast, although user_id and username have already been saved.
                    JSONObject user = json.getJSONObject("user");
                    String str_type = "";
                    // str_type is empty, so userid equals the phone number, e.g. phone 12345 gives
                    // userid 12345 and head <external storage>/addStars/12345.png.
                    String userid = str_type + phoneStr;
                    UserBean bean = new UserBean();
                    bean.userid = userid;
                    bean.nickname = phoneStr;
                    if (!StringUtil.isEmpty(nickname)) {
                        bean.nickname = nickname;
                    }
                    bean.password = passwordStr;
                    bean.head = Environment.getExternalStorageDirectory()
                            + "/addStars/" + userid + ".png";
                    bean.time = Tools.getDate(System.currentTimeMillis());
                    // bean.type is fixed at 4 while loginType goes to getUser; sex, isValid and
                    // syncflag fall back to 0, "1" and "0" when the user object lacks them.
                    bean.type = 4;
                    bean.sex = user.optInt("sex", 0);
                    bean.is_valid = user.optString("isValid", "1");
                    bean.syncflag = user.optString("syncflag", "0");
                    
                    SharedPreferences.Editor editor = SharedPreferencesUtil.getSharedPreferences()
                            .edit();
                    // The head path is stored under "<userid>_head", e.g. "12345_head".
                    editor.putString(bean.userid + "_head", bean.head);
                    editor.commit();
                    // 获取友盟社区用户
                    CommUser cUser = DataUtil.getUser(activity, userid,
                            loginType, phoneStr, bean.head, bean.sex);
                    if (dlg != null && dlg.isShowing()) {
                        dlg.dismiss();
                    }
                    // The last argument is true here and in ModifyPasswordAsyncTask, but false in
                    // RegistAsyncTask.
                    ThirdPartyLoginActivity.UploadAndDownloadData(activity,
                            cUser, bean, "", true);
                } else {
                    // 登录失败
                    ToastUtil.showMsg(json.optString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.showMsg(activity
                        .getString(R.string.common_json_exception));
            }
        } else {
            // With a non-200 code the result data itself is shown as the message.
            ToastUtil.showMsg(result.getData());
        }
    }
}
