/*
 * Collects a phone number for password recovery and checks it against the SMS SDK's per-country
 * number rule. If it passes, it opens GetYZMActivity with the number and country code. onCreate
 * starts the SMS SDK and asks for the supported-country list. The answer comes back through
 * eHandler, which is registered in onResume, unregistered in onPause and fills countryRules on the
 * UI thread. The next button only validates once countryRules holds entries; until then a tap just
 * re-requests the list. dispatchTouchEvent hides the soft keyboard on touches PhoneUtil judges to
 * be outside the focused field.
 */
package air.com.bobi.kidstar.activity;

import air.com.bobi.kidstar.MyAppliction;
import air.com.bobi.kidstar.controller.utils.PhoneUtil;
import air.com.bobi.kidstar.controller.utils.ToastUtil;
import air.com.bobi.kidstar.tools.ShowDialogUtil;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.bobi.kidstar.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 功能：忘记密码界面
 */
public class FindPasswordActivity extends BaseActivity implements View.OnClickListener{
    /** 国家ID常量值 中国*/
    private static final String DEFAULT_COUNTRY_ID = "42";
    private EditText edit_phone;//编辑框 电话号码
    private TextView tv_country;//国家地区号码

    /**
     * Dial code of the default country; it is also stored as tv_country's tag, which onClick reads
     * back.
     */
    private String currentCode;//中国区号
    private EventHandler eHandler;
    /**
     * Maps a zone code to its number-checking rule; it stays null until a country list with usable
     * entries arrives.
     */
    private HashMap<String, String> countryRules;

    /** 进度条对话框 */
    private AlertDialog dlg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShareSDK.initSDK(this);
        SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");
        // Asynchronous: the result only reaches this screen through eHandler once onResume has
        // registered it.
        SMSSDK.getSupportedCountries();

        setContentView(R.layout.activity_findpassword);
        MyAppliction.getInstance().addActivity(this);

        //初始化布局
        initLayout();
    }

    @Override
    public void initTitleLayout() {
        super.initTitleLayout();
        TextView tv_safe=(TextView)findViewById(R.id.tv_title_save);
        TextView tv_title=(TextView)findViewById(R.id.tv_top_title);
        ImageView setting=(ImageView)findViewById(R.id.iv_setting);
        tv_safe.setVisibility(View.GONE);
        setting.setVisibility(View.GONE);
        tv_title.setText(getString(R.string.title_findpassword));
    }

    @Override
    public void initLayout() {
        super.initLayout();
        //初始化标题栏布局
        initTitleLayout();


        tv_country = (TextView) findViewById(cn.smssdk.R.id.tv_country);
        edit_phone = (EditText) findViewById(R.id.edit_phone);

        // Read as {country name, dial code}; when null, neither the label nor the tag is set.
        String[] country =PhoneUtil.getCurrentCountry(DEFAULT_COUNTRY_ID);
        if (country != null) {
            currentCode = country[1];
            tv_country.setText(country[0]);
            tv_country.setTag(currentCode);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case cn.smssdk.R.id.btn_next:
                String phoneStr;
                if (edit_phone.getText()==null){
                    phoneStr="";
                }else {
                    phoneStr=edit_phone.getText().toString().trim();
                }
                // Empty or blank input stops here with a hint toast, before any rule lookup.
                if (phoneStr.length()<1){
                    ToastUtil.showMsg(getString(R.string.common_hint_phone));
                }else {
                    // countryRules is filled asynchronously; while it is empty, the tap only asks
                    // for the list again and the user must tap once more.
                    if (countryRules != null && countryRules.size()>0) {
                        // Strips all whitespace, so "123 4567" is checked as "1234567".
                        String phone = phoneStr.replaceAll("\\s*", "");
                        String code = tv_country.getTag().toString().trim();
                        checkPhoneNum(phone,code);
                    } else {
                        SMSSDK.getSupportedCountries();
                    }
                }
                break;
        }
    }

    @Override
    public void onTitleLeft(View v) {
        super.onTitleLeft(v);
        finish();
        overridePendingTransition(R.anim.activity_left_in, R.anim.activity_right_out);
    }

    /**
     * 显示等待进度框
     */
    public void progressDialogShow() {
        // Keeps the dialog in dlg so that onDestroy can dismiss it.
        dlg = ShowDialogUtil.getShowDialog(this, R.layout.dialog_progressbar, 0, 0, false);
    }
    // 保存各国家/地区的手机号校验规则
    private void onCountryListGot(ArrayList<HashMap<String, Object>> countries) {
        // 解析国家列表
        for (HashMap<String, Object> country : countries) {
            // Entries lacking either a zone or a rule are skipped; a repeated zone overwrites its
            // earlier rule.
            String code = (String) country.get("zone");
            String rule = (String) country.get("rule");
            if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(rule)) {
                if (countryRules == null)
                    countryRules = new HashMap<>();
                countryRules.put(code, rule);
                Log.e(getClass().getSimpleName(), "code:" + code + " rule:" + rule);
            }
        }
    }

    private void checkPhoneNum(String phone, String _code) {
        String code;
        // Accepts the code with or without a leading '+', and the lookup uses the bare code, e.g.
        // "+86" looks up "86".
        if (_code.startsWith("+")) {
            code = _code.substring(1);
        } else {
            code = _code;
        }
        String rule = countryRules.get(code);
        if(!PhoneUtil.checkPhone(phone, rule)){
            ToastUtil.showMsg(getString(cn.smssdk.R.string.smssdk_write_right_mobile_phone));
        }else {
            // Passes the whitespace-stripped number and the code without '+'.
            Intent intent=new Intent(this,GetYZMActivity.class);
            intent.putExtra("phone",phone);
            intent.putExtra("countryCode",code);
            intent.putExtra("country", "中国");
            intent.putExtra("from_activity",2);//从找回密码界面跳转过去
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            ToastUtil.showMsg(getString(R.string.common_yzm_sended));
        }
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On ACTION_DOWN, hides the keyboard when PhoneUtil judges the touch to be outside the
        // focused view, then dispatches normally.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (PhoneUtil.isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // Other actions go straight to the window's views and fall back to onTouchEvent when none
        // consumed them, as Activity's own dispatch does.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    // 注册短信回调并统计
    @Override
    protected void onResume() {
        super.onResume();
        // The handler is created once and re-registered on every resume, pairing with the
        // unregister in onPause.
        if (eHandler == null) {
            setEventHandler();
        }
        SMSSDK.registerEventHandler(eHandler);
        MobclickAgent.onResume(this);
    }
    /**设置短信回调 */
    private void setEventHandler() {
        eHandler = new EventHandler() {
            @Override
            public void afterEvent(final int event, final int result, final Object data) {
                super.afterEvent(event, result, data);
                // SDK callbacks are moved onto the UI thread because they touch views, start
                // activities and show toasts.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result == SMSSDK.RESULT_COMPLETE) {
                            // 此处执行请求成功后的逻辑
                            if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                                Intent intent=new Intent(FindPasswordActivity.this,GetYZMActivity.class);
                                // Unlike checkPhoneNum, this passes the raw field text and the tag
                                // as stored, without stripping spaces or '+'.
                                intent.putExtra("phone",edit_phone.getText().toString());
                                intent.putExtra("countryCode",tv_country.getTag().toString());
                                intent.putExtra("country", "中国");
                                intent.putExtra("from_activity",2);//从找回密码界面跳转过去
                                startActivity(intent);
                                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                            } else if (event == SMSSDK.EVENT_GET_SUPPORTED_COUNTRIES) {
                                // For this event, data holds the country list; onCountryListGot
                                // reads each entry as a map with "zone" and "rule".
                                onCountryListGot((ArrayList<HashMap<String, Object>>) data);
                            }
                        } else {
                            // 根据服务器返回的网络错误，给toast提示
                            try {
                                ((Throwable) data).printStackTrace();
                                // The failure's message is read as JSON and its "detail" text is
                                // shown when present; any cast or parse failure falls through to
                                // the generic network-error toast.
                                Throwable throwable = (Throwable) data;
                                JSONObject object = new JSONObject(throwable.getMessage());
                                String des = object.optString("detail");
                                if (!TextUtils.isEmpty(des)) {
                                    ToastUtil.showMsg(des);
                                    return;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            ToastUtil.showMsg(getString(R.string.common_network_error));
                        }
                    }
                });
            }
        };
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (eHandler != null)
            SMSSDK.unregisterEventHandler(eHandler);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        MyAppliction.getInstance().removeActivity(this);
        // Dismisses the dialog before the activity goes away so its window doesn't outlive it,
        // then clears both references.
        if (dlg!=null&&dlg.isShowing()){
            dlg.dismiss();
        }
        dlg=null;
        eHandler=null;
        System.gc();
        super.onDestroy();
    }
}
