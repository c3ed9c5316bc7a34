/*
 * Resets the password for a phone number and then signs that user in. doInBackground looks up the
 * existing profile to recover the nickname and head image path, then sends the new credentials
 * through UserDao.modifyPassword. If the reply code is "200" and its "result" field is "1",
 * onPostExecute builds a UserBean from those values plus the reply's user object, gets a community
 * user, saves the head path in preferences and passes both to
 * ThirdPartyLoginActivity.UploadAndDownloadData as a login. Any other "result" shows the
 * registered message, and a non-200 code shows the reply data.
 */
package air.com.bobi.kidstar.asynctask;

import air.com.bobi.kidstar.activity.GetYZMActivity;
import air.com.bobi.kidstar.activity.ThirdPartyLoginActivity;
import air.com.bobi.kidstar.bean.UserBean;
import air.com.bobi.kidstar.controller.dao.UserDao;
import air.com.bobi.kidstar.controller.utils.SharedPreferencesUtil;
import air.com.bobi.kidstar.controller.utils.StringUtil;
import air.com.bobi.kidstar.controller.utils.ToastUtil;
import air.com.bobi.kidstar.model.RequestResult;
import air.com.bobi.kidstar.tools.DataUtil;
import air.com.bobi.kidstar.tools.ShowDialogUtil;
import air.com.bobi.kidstar.tools.Tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.bobi.kidstar.R;
import com.umeng.comm.core.beans.CommUser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPasswordAsyncTask extends
        AsyncTask<String, String, RequestResult> {
    private AlertDialog dlg;
    private Activity activity;
    private String phone, password;
    /**
     * Set in doInBackground and read in onPostExecute; AsyncTask makes the background writes
     * visible to onPostExecute.
     */
    private String nickname;
    /**
     * Stays empty unless the old profile has a usable head path, which then replaces the default
     * path in onPostExecute.
     */
    private String head = "";
    public ModifyPasswordAsyncTask(Activity activity, String phone,
            String password) {
        this.activity = activity;
        this.phone = phone;
        this.password = password;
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
        dlg = null;
    }
    
    @Override
    protected RequestResult doInBackground(String... params) {
        UserBean userBean = new UserBean();
        userBean.userid = phone;
        RequestResult userInfoResult = new UserDao().getLateUserInfo(userBean);
        // Set to the phone before the lookup, so a failed lookup still leaves a nickname.
        nickname = phone;
        if ("200".equals(userInfoResult.getCode())) {
            try {
                JSONObject oldUserJson = new JSONObject(
                        userInfoResult.getData());
                Log.e(GetYZMActivity.class.getSimpleName(),
                        "==================以前的数据=====================");
                String nickName = oldUserJson.optString("nickname", "");
                if (!StringUtil.isEmpty(nickName) && !"null".equals(nickName)) {
                    nickname = nickName;
                }
                Log.e(GetYZMActivity.class.getSimpleName(), "=======>>nickName "+nickName);
                // sex is only logged here; the bean takes its sex from the modify reply instead.
                String sex = oldUserJson.optString("sex", "0");
                Log.e(GetYZMActivity.class.getSimpleName(), "=======>>sex "+sex);
                // getString throws when "head" is absent; the exception is swallowed, and since
                // nickname was already set, only head keeps its empty default.
                String headImage = oldUserJson.getString("head");
                if(!StringUtil.isEmpty(headImage) && !"null".equals(headImage)){
                    head = headImage;
                }
                Log.e(GetYZMActivity.class.getSimpleName(), "=======>>head "+headImage);
                Log.e(GetYZMActivity.class.getSimpleName(),
                        "==============================================");
            } catch (Exception e) {
            }
        }
        
        Map<String, String> map = new HashMap<String, String>();
        map.put("username", phone);
        map.put("password", password);
        return new UserDao().modifyPassword(map);
    }
    
    @Override
    protected void onPostExecute(RequestResult result) {
        super.onPostExecute(result);
        if (dlg != null && dlg.isShowing()) {
            dlg.dismiss();
        }
        dlg = null;
        if ("200".equals(result.getCode())) {
            try {
                JSONObject json = new JSONObject(result.getData());
                // This reply signals success with "result", while LoginAsyncTask checks "error".
                if ("1".equals(json.optString("result"))) {
                    JSONObject user = json.optJSONObject("user");
                    String str_type = "";
                    String userid = str_type + phone;
                    UserBean bean = new UserBean();
                    bean.userid = userid;
                    bean.nickname = phone;
                    if (!StringUtil.isEmpty(nickname)) {
                        bean.nickname = nickname;
                    }
                    // sex, isValid and syncflag come from the reply's user object, with defaults
                    // 0, "1" and "0".
                    bean.sex = user.optInt("sex", 0);
                    // The head path comes from the old profile's head value if non-empty, else
                    // from <external storage>/addStars/<userid>.png.
                    bean.head = Environment.getExternalStorageDirectory()
                            + "/addStars/" + userid + ".png";
                    if (!StringUtil.isEmpty(head)) {
                        bean.head = head;
                    }
                    bean.password = password;
                    bean.time = Tools.getDate(System.currentTimeMillis());
                    bean.type = 4;
                    bean.is_valid = user.optString("isValid", "1");
                    bean.syncflag = user.optString("syncflag", "0");
                    // Unlike LoginAsyncTask, this passes bean.type (4) as the type and the
                    // nickname rather than the phone as the name.
                    CommUser cUser = DataUtil.getUser(activity, bean.userid,
                            bean.type, bean.nickname, bean.head, bean.sex);
                    // 保存用户头像路径
                    SharedPreferencesUtil.putString(bean.userid + "_head",
                            bean.head);
                    ThirdPartyLoginActivity.UploadAndDownloadData(activity,
                            cUser, bean, "", true);
                } else {
                    ToastUtil.showMsg(activity
                            .getString(R.string.getyzm_msg_registered));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // JSON parse failures show the exception message itself.
                ToastUtil.showMsg(e.getMessage());
            }
        } else {
            ToastUtil.showMsg(result.getData());
        }
    }
    
}
