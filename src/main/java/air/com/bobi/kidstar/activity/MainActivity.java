/*
 * MainActivity is the app's main screen: four tabs in a FragmentTabHost, plus a left drawer that
 * lists the logged-in user's children from the local database. Picking a child, or scanning a code
 * that carries the "kidstar:" prefix, updates the header name and the round avatar. Avatar bitmaps
 * are cached by file path and recycled in onDestroy. A private receiver reacts to six action
 * strings by refreshing the drawer and the good behaviour fragment, showing hint overlays, or
 * reloading topics. On first launch the activity stores default preferences and schedules a daily
 * alarm. Static members hold the community topic list, page through server results and plug the
 * app's login state into the community SDK through MyLoginImpl.
 */
package air.com.bobi.kidstar.activity;

import air.com.bobi.kidstar.MyAppliction;
import air.com.bobi.kidstar.adapter.ChildManageMenuAdapter;
import air.com.bobi.kidstar.asynctask.MainActivityDataSyncAsyncTask;
import air.com.bobi.kidstar.bean.ChildBean;
import air.com.bobi.kidstar.controller.dao.RelationDao;
import air.com.bobi.kidstar.controller.utils.DialogUtil;
import air.com.bobi.kidstar.controller.utils.SharedPreferencesUtil;
import air.com.bobi.kidstar.controller.utils.StringUtil;
import air.com.bobi.kidstar.controller.utils.ToastUtil;
import air.com.bobi.kidstar.db.DbManager;
import air.com.bobi.kidstar.fragment.GoodBehaviourFragment;
import air.com.bobi.kidstar.fragment.MicroParentChildFragment;
import air.com.bobi.kidstar.fragment.YouZanStoreFragment;
import air.com.bobi.kidstar.tools.AlarmReceiver;
import air.com.bobi.kidstar.tools.BitmapSizeHelper;
import air.com.bobi.kidstar.tools.DataUtil;
import air.com.bobi.kidstar.tools.NetworkUtil2;
import air.com.bobi.kidstar.view.MultiplicationVerifyWindow;
import air.com.bobi.kidstar.zxing.codescan.MipcaActivityCapture;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.bobi.kidstar.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.comm.core.beans.CommConfig;
import com.umeng.comm.core.beans.Topic;
import com.umeng.comm.core.db.ctrl.impl.DatabaseAPI;
import com.umeng.comm.core.impl.CommunityFactory;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.login.LoginListener;
import com.umeng.comm.core.login.Loginable;
import com.umeng.comm.core.nets.responses.TopicResponse;
import com.umeng.comm.core.sdkmanager.LoginSDKManager;
import com.umeng.comm.core.utils.CommonUtils;
import com.umeng.comm.ui.fragments.CommunityMainFragment;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * The activity is itself the click listener for the login and comment hint views, handled in
 * onClick further down.
 */
public class MainActivity extends FragmentActivity implements OnClickListener {
    /** 显示的传入请求码 **/
    public static int MIPCAACTIVITYCAPTURE_REQUEST_CODE = 0;
    /**
     * onActivityResult tells requests apart by these codes, so each value must stay distinct; only
     * MIPCAACTIVITYCAPTURE_REQUEST_CODE leads to any work there.
     */
    public static int QCCODE_REQUEST_CODE = 1;
    public static int DATAPARTICULARS_REQUEST_CODE = 2;
    public static int BEHAVIOURED_REQUEST_CODE = 3;
    public static int HONORWALL_REQUEST_CODE = 4;
    public static int SETTING_REQUEST_CODE = 5;
    public static int THIRDPARTYLOGIN_REQUEST_CODE = 6; // 第三方登录
    /**
     * Static reference to the most recently created instance, assigned at the start of onCreate;
     * the adapter, setAlarm, toasts and intents all use it.
     */
    private static Context context = null;
    private MicroParentChildFragment microParentChildFragment; // 声明微亲子Fragment子对象
    private LayoutInflater layoutInflater; // 布局填充器
    /**
     * The order here fixes the tab indices 0 to 3 that tabOnClickListener switches on;
     * mImageViewArray and mTextviewArray are read with the same index in initView, so all three
     * arrays must keep the same length and order.
     */
    private Class fragmentArray[] = {GoodBehaviourFragment.class, MicroParentChildFragment.class,
            YouZanStoreFragment.class,CommunityMainFragment.class}; // 各Tab对应的Fragment
    private int mImageViewArray[] = {R.drawable.select_tab_goodworks, R.drawable.select_tab_microparentchild,
            R.drawable.select_tab_youzanstore,R.drawable.select_tab_community}; // 各Tab按钮所需显示图片资源
    /**
     * Each entry is only used as the tab spec tag for the same index; the indicator view from
     * getTabItemView shows the image alone.
     */
    private String mTextviewArray[] = {"好行为", "家庭圿", "微亲孿","社区"}; // 声明按钮显示的文字标签
    private FragmentTabHost mTabHost; // 声明TabHost
    /**
     * Assigned only when the activity is created in portrait, so it stays null otherwise.
     */
    private RelativeLayout rl_prompt_pages; // 根布局

    private ImageView iv_headPortrait, iv_QRCode; // 头像按钮和二维码按钮
    /**
     * Set by MyLoginImpl.login to the callback the community SDK passed in; only the
     * already-logged-in branch completes it in this class.
     */
    public static LoginListener loginListener = null;
    private TextView tv_childName;
    private Button btn_manage; // 管理孩子按钮
    private Button btn_addChild; // 添加孩子按钮
    private ListView lv_child; // 侧滑孩子数据ListView
    /**
     * Like rl_prompt_pages, looked up only in portrait, so every use is null-checked.
     */
    private FrameLayout ll_pb; // 加载进度条布局
    /**
     * Cache key for the default avatar in childHeadBitmap; the other keys are icon file paths.
     */
    private String defaultKey = "-1";
    private List<ChildBean> childBeans; // 孩子数据集合
    private ChildManageMenuAdapter adapter;// 适配器
    private DrawerLayout mDrawerLayout = null;

    private final String TAG = this.getClass().getSimpleName();
    private GoodBehaviourFragment goodBehaviourFragment;
    private MainBroadcastReceiver mbReceiver = null;// 广播接收窗口对象
    /**
     * Kept so onKeyDown can skip starting a second sync while one is still RUNNING.
     */
    private MainActivityDataSyncAsyncTask dataSyncAsyncTask = null; // 同步数据
    /** The last child download; cancelled in onDestroy, so its end does not refresh a released screen. */
    private DownloadChildDataAsyncTask downloadChildDataAsyncTask = null;

    /**
     * Maps an icon path, or defaultKey, to a round 150x150 avatar bitmap; entries are only removed
     * in onDestroy, which recycles them, clears the map and sets the field to null.
     */
    private Map<String,Bitmap> childHeadBitmap = new HashMap<String,Bitmap>();
    /**
     * Static, and replaced by a new window in each onCreate.
     */
    public static MultiplicationVerifyWindow mVerifyWindow;// 家长验证

    /**
     * Installed on every tab indicator in initView, replacing the tab widget's own click handling,
     * so it has to call setCurrentTab itself. Tab 0 lets the user rotate the screen; tabs 1 to 3
     * lock portrait.
     */
    private OnClickListener tabOnClickListener = new OnClickListener() {
        public void onClick(View v) {
            // The tag is the Integer set in getTabItemView; for example, tag 2 becomes "2" and
            // then the index 2.
            int index = Integer.parseInt(v.getTag().toString());
            mTabHost.setCurrentTab(index);
            switch (index) {
            case 0:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                break;
            case 1:
                if (microParentChildFragment != null) {
                    // Dismisses any custom view the fragment is showing before this tab locks the
                    // screen to portrait.
                    microParentChildFragment.hideCustomView();
                }
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case 2:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case 3:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            }
        }
    };

    /**
     * Order matters here: context must be set before initView, because the adapter is built with
     * it, and refreshChildMenuData runs last because it needs the adapter and header views created
     * by initView.
     */
    @Override // 创建当前的activity执行时的第一个方法
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(getClass().getSimpleName(), "=============onCreate");
        context = this;
        DialogUtil.clickable = true;
        UmengUpdateAgent.setUpdateOnlyWifi(false); // 非Wi-Fi网络下也进行更新提醒
        UmengUpdateAgent.update(this); // 检查更新
        setContentView(R.layout.activity_main); // 设置布局文件
        // Paired with removeActivity in onDestroy.
        MyAppliction.getInstance().addActivity(this); // 将当前MainActivity添加到ActivityManager管理

        CommunityFactory.getCommSDK(this); // 初始化社区功能
        // After this, the community SDK's login, login check and logout go through MyLoginImpl
        // below.
        LoginSDKManager.getInstance().addAndUse(new MyLoginImpl()); // 为社区SDK添加登录实现类

        // 初始化bean对象
        childBeans = new ArrayList<ChildBean>();
        // childBeans must exist before this call, because the adapter wraps that same list object;
        // later refreshes change it in place and never replace it.
        initView();

        mVerifyWindow = new MultiplicationVerifyWindow(this, ViewGroup.LayoutParams.WRAP_CONTENT);

        // 判断使用之前是否启动过
        if (!SharedPreferencesUtil.isContains("isOne")) {
            // Runs only while the "isOne" key is absent; the commit below writes it, so this block
            // and setAlarm run once per install of the preferences.
            MyAppliction.getInstance().isLock = false;
            SharedPreferences.Editor editor = SharedPreferencesUtil.getSharedPreferences().edit();
            editor.putBoolean("isJiazhang", true);
            editor.putBoolean("isOne", false); // 为假表示已经启动过了
            editor.putBoolean("EveryDayRemind_Open", true); // 启用每日提醒功能
            editor.commit();

            // This is the only call of setAlarm in this class, so the daily reminder is scheduled
            // here only on first launch.
            setAlarm();
        }

        // 绑定广播接收器
        mbReceiver = new MainBroadcastReceiver();
        // The receiver registered here is unregistered in onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_update_mainactivity_data"); // 更新数据
        intentFilter.addAction("action_update_mainactivity_childmenu_data"); // 更新侧滑数据
        intentFilter.addAction("action_mainactivity_login_tishi_show"); // 显示好行为页面登录提示
        intentFilter.addAction("action_mainactivity_hengping_tishi_show"); // 显示横屏提示
        intentFilter.addAction("action_mainactivity_pinglun_tishi_show"); // 显示好行为页面评论提示
        intentFilter.addAction("action_get_topicdata"); // 获取话题数据
        registerReceiver(mbReceiver, intentFilter);

        // 已登录时加载话题数据：本地数据库没有则从服务器加载
        if (SharedPreferencesUtil.isLogin()) {
            // Asynchronous local query: a non-empty result replaces TopicList, and an empty one
            // falls back to fetching from the server. The receiver repeats this logic for
            // action_get_topicdata.
            DatabaseAPI.getInstance().getTopicDBAPI().loadTopicsFromDB(new Listeners.SimpleFetchListener<List<Topic>>() {
                @Override
                public void onComplete(List<Topic> result) {
                    if (result.size() > 0) {
                        TopicList.clear();
                        TopicList.addAll(result);
                        for (Topic topic : TopicList) {
                            Log.e("====", "====>>" + topic.name);
                        }
                        Log.e(MainActivity.class.getSimpleName(), "=======================");
                    } else {
                        Log.e(MainActivity.class.getSimpleName(), "========>>加载服务器话题数据");
                        // 读取话题列表
                        loadTopicsData(MainActivity.this);
                    }
                }
            });
        }

        // The hint view keeps a 519:378 aspect ratio at the screen width minus 100 px. Example: a
        // 1080 px screen gives width 980, ratio 519/378 ≈ 1.373 and height (int)(980 / 1.373) =
        // 713.
        int bmpWidth = 519;
        int bmpHeight = 378;
        // 得到屏幕的宽
        int screenWidth = getResources().getDisplayMetrics().widthPixels - 100;
        float ratio = bmpWidth * 1.0f / (bmpHeight * 1.0f);
        // 根据比例设置高度
        int viewHeight = (int) (screenWidth / ratio);
        FrameLayout.LayoutParams flParams = new FrameLayout.LayoutParams(screenWidth, viewHeight);
        flParams.topMargin = 30;
        flParams.rightMargin = 30;
        flParams.bottomMargin = 30;
        flParams.leftMargin = 30;
        // The view is null-checked, so a layout without this id is tolerated.
        if (this.findViewById(R.id.main_hengping_tishi) != null) {
            this.findViewById(R.id.main_hengping_tishi).setLayoutParams(flParams);
        }

        // 刷新侧滑手势数据
        refreshChildMenuData();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DialogUtil.clickable = true;
    }

    // 初始化组件
    private void initView() {
        // setup must run before any addTab call below, and the tab contents go into
        // R.id.realtabcontent.
        layoutInflater = LayoutInflater.from(this); // 初始化布局填充器，主要用于获取xml文件布局
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost); // 初始化FragmentTabhost
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent); // 获取fragment对应的布局区域

        // 侧滑手势
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // 头像
        iv_headPortrait = (ImageView) findViewById(R.id.iv_headPortrait);
        // Dims the avatar to 30% while pressed and restores it on release, cancel or outside.
        // Returning false leaves the event unconsumed, so the avatar's click listener still fires.
        iv_headPortrait.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.e("mainactivity", "====>>" + event.getAction());
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    iv_headPortrait.setAlpha(0.3f);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_OUTSIDE:
                case MotionEvent.ACTION_CANCEL:
                    iv_headPortrait.setAlpha(1f);
                    break;
                }
                return false;
            }
        });
        // 孩子名称
        tv_childName = (TextView) findViewById(R.id.tv_childName);
        // 管理孩子按钮
        btn_manage = (Button) findViewById(R.id.btn_manage);
        // 添加孩子按钮
        btn_addChild = (Button) findViewById(R.id.btn_addChild);
        // 侧滑孩子数据集合
        lv_child = (ListView) findViewById(R.id.lv_child);
        if (mDrawerLayout != null) // 注册侧滑手势监听器
        {
            // While the drawer is open the screen is held in portrait and the good behaviour
            // fragment cannot scroll; closing restores both. goodBehaviourFragment is called
            // directly, so the fragment must already have registered itself.
            mDrawerLayout.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {

                @Override
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                    // 竖屏方向
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    // 不能上下滑
                    goodBehaviourFragment.setEnabled(false);
                    iv_headPortrait.setAlpha(1f);
                }

                @Override
                public void onDrawerClosed(View drawerView) {
                    super.onDrawerClosed(drawerView);
                    // 恢复由用户决定屏幕方向
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                    // 能上下滑动
                    goodBehaviourFragment.setEnabled(true);
                    iv_headPortrait.setAlpha(1f);
                }

            });
        }
        // 从全局实例中获取选择的孩子昵称
        String cname = MyAppliction.getInstance().getChildBean() == null ? "" : MyAppliction.getInstance()
                .getChildBean().childNickname;
        // getChildBean can be null, or its nickname can be null; both cases show an empty name.
        if (cname == null) {
            cname = "";
        }
        tv_childName.setText(cname);

        if (TextUtils.isEmpty(MyAppliction.getInstance().getUserBean().userid)) {
            Log.i(TAG, "空的！！！！");
        }

        // The adapter and this activity share the childBeans list, so positions in the adapter's
        // callback index it directly.
        adapter = new ChildManageMenuAdapter(context, childBeans);
        lv_child.setAdapter(adapter);
        // 适配器设置对象监听器
        adapter.setOnMyClickListener(new ChildManageMenuAdapter.OnMyClickListener() {
            @Override
            public void onClick(int position) {
                // Only the header name and avatar are updated here; the fragment is then told to
                // reload the current child's data.
                setChildNameAndHead(childBeans.get(position).childNickname, childBeans.get(position).child_icon);
                // 刷新好行为页面当前孩子的数据
                goodBehaviourFragment.notifyDataSetChanged();
            }
        });
        // 手机屏幕方向判断
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 获取加载的进度条布局
            ll_pb = (FrameLayout) findViewById(R.id.ll_pb);

            // 二维码按钮
            iv_QRCode = (ImageView) findViewById(R.id.iv_QRCode);
            // Everything from here to the end of the orientation branch runs only when the
            // activity is created in portrait; in landscape the avatar gets no click action and
            // the QR button and hint page stay unwired.
            iv_QRCode.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(MainActivity.this, QccodeActivity.class);
                    startActivityForResult(intent, QCCODE_REQUEST_CODE);
                }
            });

            /**
             * 横屏提示页面
             */
            rl_prompt_pages = (RelativeLayout) findViewById(R.id.rl_prompt_pages);
            // The close button only hides the landscape hint page; the receiver shows it again on
            // action_mainactivity_hengping_tishi_show.
            findViewById(R.id.ib_close).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    rl_prompt_pages.setVisibility(View.GONE);
                }
            });

            /**
             * 头像按钮（查看孩子资料）
             */
            iv_headPortrait.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    ChildBean childBean = MyAppliction.getInstance().getChildBean();
                    // Does nothing when no child is selected. Otherwise it closes the drawer and
                    // opens the detail screen in update mode with the child's fields.
                    if (childBean != null) {
                        if (mDrawerLayout != null) {
                            // 关闭侧滑菜单
                            mDrawerLayout.closeDrawer(Gravity.LEFT);
                        }

                        // 跳转到查看某一孩子记录界面
                        intent.putExtra("childId", childBean.childId); // 孩子ID
                        intent.putExtra("action", DataParticularsActivity.ACTION_UPDATE);
                        // 头像
                        intent.putExtra("head", childBean.child_icon);

                        intent.putExtra("childNickname", childBean.childNickname);
                        intent.putExtra("sex", childBean.sex);
                        intent.putExtra("birthday", childBean.birthday);
                        intent.setClass(context, DataParticularsActivity.class);

                        startActivityForResult(intent, DATAPARTICULARS_REQUEST_CODE);
                        overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);
                    }
                }
            });
        }

        // With the four entries in fragmentArray, this adds tabs 0 to 3.
        int count = fragmentArray.length; // Tab数量
        for (int i = 0; i < count; i++) {
            // 为每一个Tab按钮设置图标、文字和内容
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTextviewArray[i]).setIndicator(getTabItemView(i));
            // 将TabSpec添加到fragmentTabHost中
            mTabHost.addTab(tabSpec, fragmentArray[i], null);
        }

        // Each indicator's default click is replaced, so tab switching depends on
        // tabOnClickListener.
        int childCount = mTabHost.getTabWidget().getChildCount(); // 获取子界面
        // 为每个Tab按钮设置点击监听
        for (int i = 0; i < childCount; i++) {
            mTabHost.getTabWidget().getChildAt(i).setOnClickListener(tabOnClickListener);
        }

        // 侧滑手势添加孩子
        btn_addChild.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转到添加孩子界面
                Intent intent = new Intent();
                // Opens the same detail screen as the avatar, but with ACTION_ADD and no child
                // fields.
                intent.setClass(MainActivity.this, DataParticularsActivity.class);
                intent.putExtra("action", DataParticularsActivity.ACTION_ADD);
                startActivityForResult(intent, DATAPARTICULARS_REQUEST_CODE);
                overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);
            }
        });
        // 侧滑手势管理孩子
        btn_manage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击扫描二维码之前先判断是否已登录，未登录先登录
                if (SharedPreferencesUtil.isLogin()) {
                    // The scanner opens only when logged in; its result is handled in
                    // onActivityResult under MIPCAACTIVITYCAPTURE_REQUEST_CODE.
                    Intent intent = new Intent(context, MipcaActivityCapture.class);
                    startActivityForResult(intent, MIPCAACTIVITYCAPTURE_REQUEST_CODE);
                    overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);
                } else {
                    ToastUtil.showMsg("请先登录");
                }
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.e(getClass().getSimpleName(), "=============onStart");
    }

    @Override
    protected void onResume() {
        // MobclickAgent.onResume here and onPause in onPause bracket the analytics session; debug
        // mode is switched on again on every resume.
        MobclickAgent.onResume(this);
        MobclickAgent.setDebugMode(true); // 开启友盟的Debug模式
        Log.e(getClass().getSimpleName(), "===============>>onResume");
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        Log.e(getClass().getSimpleName(), "=============onPause");
    }

    /** 关闭侧滑菜单 */
    public void closeDrawer() {
        // The drawer view is optional in the layout, so it is null-checked.
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        }
    }

    /**
     * 刷新侧滑数据信息 1、加载侧滑菜单数据源 2、侧滑菜单选择的孩子名称和头像
     */
    private void refreshChildMenuData() {
        // The list is cleared and reloaded in place from the database for the current user id, and
        // the global selected child is reset to null first. The header then shows whatever child
        // is set after the query and adapter refresh, falling back to an empty name and the
        // default avatar when none is.
        childBeans.clear();
        MyAppliction.getInstance().setChildBean(null);
        childBeans.addAll(DbManager.getInstance().queryChildByUserId(MyAppliction.getInstance().getUserBean().userid));
        adapter.notifyDataSetChanged();
        // 从全局实例中获取选择的孩子昵称
        String cname = MyAppliction.getInstance().getChildBean() == null ? "" : MyAppliction.getInstance()
                .getChildBean().childNickname;
        if (cname == null) {
            cname = "";
        }
        setChildNameAndHead(
                cname,
                MyAppliction.getInstance().getChildBean() == null ? "" : MyAppliction.getInstance().getChildBean().child_icon);
    }

    /**
     * 设置侧滑菜单孩子名称和头像
     */
    private void setChildNameAndHead(String childNickname, String childIcon) {
        // The avatar comes from a file path. An empty path or a missing file uses the cached
        // default. A cached, unrecycled bitmap for the path is reused. Otherwise the file is
        // decoded to 150x150 and rounded; if decoding returns null, the default is used. The
        // isRecycled checks rebuild entries after onDestroy has recycled them.
        tv_childName.setText(childNickname);
        if (StringUtil.isEmpty(childIcon) || !new File(childIcon).exists()) {
            // 没有头像文件，展示默认头像
            if (childHeadBitmap.get(defaultKey) == null || childHeadBitmap.get(defaultKey).isRecycled()) {
                childHeadBitmap.put(defaultKey,
                        BitmapSizeHelper.toRoundBitmap(BitmapSizeHelper.getBitmapFromResources(getResources(), R.drawable.data_particulars,
                                150, 150, BitmapSizeHelper.ScalingLogic.FIT)));
            }
            iv_headPortrait.setImageBitmap(childHeadBitmap.get(defaultKey));
        } else {
            if (childHeadBitmap.get(childIcon) != null && !childHeadBitmap.get(childIcon).isRecycled()) {
                iv_headPortrait.setImageBitmap(childHeadBitmap.get(childIcon));
            } else {
                // On success the new bitmap is cached under its path, so the next selection of
                // this child skips decoding.
                Bitmap tBitmap = BitmapSizeHelper.toRoundBitmap(BitmapSizeHelper.getBitmapFromPath(childIcon, 150, 150, BitmapSizeHelper.ScalingLogic.FIT));
                if (tBitmap == null) {
                    if (childHeadBitmap.get(defaultKey) == null || childHeadBitmap.get(defaultKey).isRecycled()) {
                        childHeadBitmap.put(defaultKey,
                                BitmapSizeHelper.toRoundBitmap(BitmapSizeHelper.getBitmapFromResources(getResources(),
                                        R.drawable.data_particulars, 150, 150, BitmapSizeHelper.ScalingLogic.FIT)));
                    }
                    iv_headPortrait.setImageBitmap(childHeadBitmap.get(defaultKey));
                } else {
                    childHeadBitmap.put(childIcon, tBitmap);
                    iv_headPortrait.setImageBitmap(childHeadBitmap.get(childIcon));
                }
            }
        }
    }

    @Override
    // 页面Activity返回显示取值
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK are ignored for every request code.
        if (RESULT_OK != resultCode) {
            return;
        }

        boolean bool = data.getExtras().getBoolean("isThis");
        // 扫二维码添加孩子
        if (requestCode == MIPCAACTIVITYCAPTURE_REQUEST_CODE && !TextUtils.isEmpty(data.getExtras().getString("result"))) {
            String result = data.getExtras().getString("result");
            // Text without "kidstar:" is rejected. Otherwise everything after the first colon is
            // taken as the child id; for example, "kidstar:12345" gives "12345".
            if (!result.contains("kidstar:")) {
                Toast.makeText(context, "该二维码无效，请重新扫描。", Toast.LENGTH_SHORT).show();
                return;
            } else {
                result = result.substring(result.indexOf(':') + 1, result.length()); // 取子串
            }
            // 关闭侧滑菜单
            mDrawerLayout.closeDrawer(Gravity.LEFT);
            iv_headPortrait.setAlpha(1f); // 头像恢复不透明
            goodBehaviourFragment.setEnabled(true); // 可以上下滑动
            if (ll_pb != null) {
                ll_pb.setVisibility(View.VISIBLE); // 显示进度条
            }
            // If the child id is already in the list, the method hides the progress bar again and
            // stops here without touching the database.
            Iterator<ChildBean> iterator = childBeans.iterator();
            while (iterator.hasNext()) {
                ChildBean childBean = iterator.next();
                // 判断自己有无这个孩子
                if (childBean.childId.equals(result)) {
                    Toast.makeText(this, "已有该孩子，不需再添加！", Toast.LENGTH_SHORT).show();
                    if (ll_pb != null) {
                        ll_pb.setVisibility(View.GONE); // 隐藏进度条
                    }
                    return;
                }
            }
            // 将userid和childid写入关系表
            DbManager.getInstance().insertRelation(result, MyAppliction.getInstance().getUserBean().userid);
            // 下载孩子数据
            downloadChildDataAsyncTask = new DownloadChildDataAsyncTask();
            // The relation is written on the main thread just above and again through RelationDao
            // in doInBackground. Each scan replaces the stored task reference.
            downloadChildDataAsyncTask.execute(result);
        }
    }

    /**
     * 下载数据异步操作...获得孩子基本信息
     */
    private class DownloadChildDataAsyncTask extends AsyncTask<String, String, Void> {

        /**
         * params[0] is the child id taken from the scanned code; both database and network work
         * run off the main thread.
         */
        @Override
        protected Void doInBackground(String... params) {
            // 将userid和childid写入关系表
            new RelationDao().addRelation(params[0], MyAppliction.getInstance().getUserBean().userid);
            // 下载数据
            DataUtil.downloadChildData(MainActivity.this, DataUtil.DownloadAction.DOWNLOAD_CHILDID, params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread and only if the task was not cancelled; AsyncTask calls
            // onCancelled instead. It hides the progress bar, reloads the drawer from the
            // database, which now includes the new relation, and then refreshes the fragment.
            super.onPostExecute(result);
            if (ll_pb != null) {
                ll_pb.setVisibility(View.GONE); // 隐藏进度条
            }
            // 刷新数据
            refreshChildMenuData();
            if (goodBehaviourFragment != null) {
                goodBehaviourFragment.notifyDataSetChanged();
            }
        }

    }

    // 返回选择后按钮的图片信息
    private View getTabItemView(int index) {
        // Inflated without a parent. The Integer tag set here is what tabOnClickListener parses
        // back into the tab index.
        View view = layoutInflater.inflate(R.layout.tab_item_view, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
        imageView.setImageResource(mImageViewArray[index]);
        view.setTag(index);
        return view;
    }

    /**
     * 打开侧滑选项
     *
     * @param v
     */
    public void onTitleLeft(View v) {
        // 在好行为页面打开
        if (v.getTag().equals("GoodBehaviourFragment")) {
            // Acts only when the clicked view's tag is "GoodBehaviourFragment"; any other tag is
            // ignored.
            mDrawerLayout.openDrawer(Gravity.LEFT);
            goodBehaviourFragment.setEnabled(false);
            iv_headPortrait.setAlpha(1f); // 头像恢复不透明
        }
    }

    /**
     * GoodBehaviourFragment初始化时调用
     *
     * @param goodBehaviourFragment
     */
    public void setGoodBehaviourFragment(GoodBehaviourFragment goodBehaviourFragment) {
        // The drawer listeners, the child click handler and onTitleLeft depend on this reference
        // being set.
        this.goodBehaviourFragment = goodBehaviourFragment;
    }

    /**
     * MicroParentChildFragment初始化时调用
     *
     * @param microParentChildFragment
     */
    public void setMicroParentChildFragment(MicroParentChildFragment microParentChildFragment) {
        // Only tabOnClickListener reads this, and it null-checks it.
        this.microParentChildFragment = microParentChildFragment;
    }

    /**
     * 设置闹钟
     */
    private void setAlarm() {
        // The PendingIntent's flags are 0, so an existing matching PendingIntent is reused rather
        // than replaced.
        Intent Alarmintent = new Intent(context, AlarmReceiver.class); // 跳转意图
        // Request code 0 and no action: the same PendingIntent as EveryDayRemindActivity's, which
        // AlarmReceiver handles, so picking a time there replaces this alarm instead of adding one.
        PendingIntent sender = PendingIntent.getBroadcast(context, 0,
                Alarmintent, 0); // 发送者采用广播方式
        // ELAPSED_REALTIME_WAKEUP counts from boot, so the wall-clock delay computed below is
        // added to this value to give the trigger time.
        long firstTime = SystemClock.elapsedRealtime(); // 开机以来经过的时间
        long systemTime = System.currentTimeMillis(); // 获取时间戳索引

        // Today's 20:00 in GMT+8 becomes the target. Example: at 21:30 GMT+8 it has already
        // passed, so the target moves to 20:00 tomorrow, a delay of 22.5 hours, or 81,000,000 ms,
        // added to elapsedRealtime.
        Calendar calendar = Calendar.getInstance(); // 获取日历默认实例
        // 设置时区
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+8")); // 设置当前TimeZone为北京时间
        // 设置时间戳
        calendar.setTimeInMillis(System.currentTimeMillis());
        // The zone was set before the instant, so the date and the fields below are read in GMT+8
        // whatever the device zone is; only hour, minute and second are replaced.
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 20);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // 获取选择的时间戳索引
        long selectTime = calendar.getTimeInMillis();

        // 如果当前时间大于设置时间，那么就从第二天的设定时间开始
        if (systemTime > selectTime) {
            // If 20:00 today has already passed, move to 20:00 tomorrow (the reminder screen's
            // default time).
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            selectTime = calendar.getTimeInMillis();
        }

        // Delay until the target in milliseconds. Example: from 19:00 to 20:00 is 3,600,000 ms.
        long time = selectTime - systemTime; // 计算开启闹钟时间
        firstTime += time;
        // 若当前时间超过闹钟时间则直接执行
        if (selectTime < systemTime) {
            firstTime = selectTime;
        }
        AlarmManager am = (AlarmManager) context.getSystemService(ALARM_SERVICE); // 获取闹钟管理对象
        // 每天定时开启
        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, 24 * 60 * 60 * 1000, sender);
        // 保存设置好的context，以便别处需要使用
        MyAppliction.bootAlarmContext = context;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled only on its first key-down (repeat count 0); other keys and repeats go
        // to the default handling.
        boolean isExit = false; // 是否退出
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // 若登录了把数据同步到服务器
            if (SharedPreferencesUtil.isLogin() && NetworkUtil2.isAvailableOfNetwork()) {
                // 判断数据同步异步操作是否正在执行
                if (dataSyncAsyncTask == null || !dataSyncAsyncTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                    dataSyncAsyncTask = new MainActivityDataSyncAsyncTask(this);
                    dataSyncAsyncTask.execute();
                }
            } else { // 没登录直接退出程序
                MyAppliction.getInstance().closeActivity();
            }

            isExit = true;
        } else {
            isExit = super.onKeyDown(keyCode, event);
        }
        return isExit;
    }

    @Override
    protected void onDestroy() {
        // Teardown order matters: the download's end and the receiver both call
        // setChildNameAndHead, which needs childHeadBitmap. So they are cut off here before the
        // map is recycled, cleared and set to null.
        super.onDestroy();
        MyAppliction.getInstance().removeActivity(this);
        // The download itself goes on; only its end, which refreshes this screen, is dropped.
        if (downloadChildDataAsyncTask != null) {
            downloadChildDataAsyncTask.cancel(false);
        }
        if (mbReceiver != null) {
            unregisterReceiver(mbReceiver);
        }
        adapter.recycleImageCache(); // 回收所有缓存的图片
        // Only bitmaps not already recycled are recycled, matching the checks in
        // setChildNameAndHead.
        for (String key : childHeadBitmap.keySet()) {
            if (childHeadBitmap.get(key) != null && !childHeadBitmap.get(key).isRecycled()) {
                childHeadBitmap.get(key).recycle();
            }
        }
        childHeadBitmap.clear();
        childHeadBitmap = null;
        System.gc();
        Log.e(getClass().getSimpleName(), "======>>onDestroy");
    }

    /** 获取FragmentTabHost控件 */
    public FragmentTabHost getTabHost() {
        // Lets other code switch or inspect tabs.
        return mTabHost;
    }

    @Override
    public void onClick(View v) {
        // Each hint can be closed from either its layout or its image, since both ids lead to
        // hiding the same layout.
        switch (v.getId()) {
        case R.id.main_login_tishi_layout: // 隐藏（登录提示）
        case R.id.main_login_tishi_iv:
            findViewById(R.id.main_login_tishi_layout).setVisibility(View.GONE);
            break;
        case R.id.main_pinglun_tishi_layout: // 隐藏（评论提示）
        case R.id.main_pinglun_tishi_iv:
            findViewById(R.id.main_pinglun_tishi_layout).setVisibility(View.GONE);
            break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e(getClass().getSimpleName(), "=============onStop");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.e(getClass().getSimpleName(), "=============onRestart");
    }

    private class MainBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each action string matches one added to the IntentFilter in onCreate; any other
            // action is ignored.
            if ("action_update_mainactivity_data".equals(intent.getAction())) { // 更新窗口数据
                Log.e(getClass().getSimpleName(), "=======>>收到数据了该更新数据了");
                refreshChildMenuData(); // 刷新侧滑菜单项
                if (goodBehaviourFragment != null) {
                    goodBehaviourFragment.notifyDataSetChanged(); // 刷新数据
                }
            } else if ("action_update_mainactivity_childmenu_data".equals(intent.getAction())) {
                // Unlike action_update_mainactivity_data, this refreshes only the drawer and
                // leaves the good behaviour fragment as it is.
                refreshChildMenuData(); // 刷新侧滑菜单
            } else if ("action_mainactivity_login_tishi_show".equals(intent.getAction())) { // 显示好行为页面登录提示
                findViewById(R.id.main_login_tishi_layout).setVisibility(View.VISIBLE);
                if (goodBehaviourFragment != null) {
                    goodBehaviourFragment.setLoginButtonVisibility(true); // 显示好行为页面的登录按钮
                }

                // 调整登录提示图片位置
                int bottom = mTabHost.getTabWidget().getChildAt(0).getHeight();
                RelativeLayout.LayoutParams llParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                llParams.setMargins(0, 0, 0, bottom);
                llParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                llParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                ImageView iv = (ImageView) findViewById(R.id.main_login_tishi_iv);
                iv.setLayoutParams(llParams);
                iv.requestLayout();
            } else if ("action_mainactivity_hengping_tishi_show".equals(intent.getAction())) { // 显示横屏提示
                // rl_prompt_pages is null when the activity was created in landscape.
                if (rl_prompt_pages != null) {
                    rl_prompt_pages.setVisibility(View.VISIBLE);
                }
            } else if ("action_mainactivity_pinglun_tishi_show".equals(intent.getAction())) { // 显示评论提示
                findViewById(R.id.main_pinglun_tishi_layout).setVisibility(View.VISIBLE);
                if (goodBehaviourFragment != null) {
                    goodBehaviourFragment.toListFisrtItem(); // 跳转到列表第一项
                }

                // 调整评论提示图片位置
                int pinglunY = 0;
                if (goodBehaviourFragment != null) {
                    pinglunY = goodBehaviourFragment.getPinglunY();
                }
                LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // The image is placed 12 px below the fragment's comment position. For example,
                // pinglunY 400 gives a top margin of 412; without the fragment, pinglunY stays 0
                // and the margin is 12.
                llParams.topMargin = pinglunY + 12;
                llParams.rightMargin = 12;

                ImageView iv = (ImageView) findViewById(R.id.main_pinglun_tishi_iv);
                iv.setLayoutParams(llParams);
            } else if ("action_get_topicdata".equals(intent.getAction())) { // 获取话题数据
                // Same local-first, then server, load as in onCreate, but triggered by broadcast.
                DatabaseAPI.getInstance().getTopicDBAPI().loadTopicsFromDB(new Listeners.SimpleFetchListener<List<Topic>>() {
                    @Override
                    public void onComplete(List<Topic> result) {
                        if (result.size() > 0) {
                            Log.e(MainActivity.class.getSimpleName(), "========>>加载本地数据库话题数据");
                            TopicList.clear();
                            TopicList.addAll(result);
                            for (Topic topic : TopicList) {
                                Log.e("====", "====>>" + topic.name);
                            }
                            Log.e(MainActivity.class.getSimpleName(), "=======================");
                        } else {
                            Log.e(MainActivity.class.getSimpleName(), "========>>加载服务器话题数据");
                            // 读取话题列表
                            loadTopicsData(MainActivity.this);
                        }
                    }
                });
            }
        }
    }

    /** 实现Loginable接口 */
    public class MyLoginImpl implements Loginable {

        @Override
        public void login(Context arg0, LoginListener arg1) {
            // The callback is stored in the static loginListener before the check. A logged-out
            // user is sent to the login screen; a logged-in user is reported at once with code 200
            // and the SDK's current user.
            loginListener = arg1;
            boolean loginflag = isLogined(arg0);
            Log.e(getClass().getSimpleName(), "===========>>" + loginflag);
            if (!loginflag) {
                // 跳转到用户登录界面
                startActivity(new Intent(MainActivity.this, ThirdPartyLoginActivity.class));
            } else {
                // 把登录用户的信息传递回去
                arg1.onComplete(200, CommonUtils.getLoginUser(MainActivity.this));
            }
        }

        @Override
        public boolean isLogined(Context arg0) {
            boolean isLogin;
            // 本地登录标记与社区登录状态都成立才算已登录
            if (SharedPreferencesUtil.getBoolean("isLogin", false) && CommonUtils.isLogin(arg0)) {
                isLogin = true;
            } else {
                isLogin = false;
            }
            if (!isLogin) {
                SharedPreferencesUtil.putBoolean("isLogin", false);
                return false;
            }
            return true;
        }

        @Override
        public void logout(Context arg0, LoginListener arg1) {
            // The local flag is cleared and the callback told 200 before the SDK clears its own
            // user data.
            SharedPreferencesUtil.putBoolean("isLogin", false);
            arg1.onComplete(200, null);

            // 调用组件清除用户信息
            CommonUtils.logout(MainActivity.this);
        }
    }

    /** 友盟社区-话题列表数据 */
    public static final List<Topic> TopicList = new ArrayList<Topic>();

    /**
     * 读取更多话题数据
     *
     * @param context
     */
    public static void loadMoreTopicData(final Context context) {
        // Each call fetches the page whose URL is stored as nextPage on the last topic, and it
        // recurses after every successful page. Loading stops when that URL is empty or
        // handlerResponse returns true.
        if (TopicList != null && TopicList.size() > 0) {
            String url = TopicList.get(TopicList.size() - 1).nextPage;
            if (!TextUtils.isEmpty(url)) {
                CommunityFactory.getCommSDK(context).fetchNextPageData(url, TopicResponse.class,
                        new Listeners.SimpleFetchListener<TopicResponse>() {
                            @Override
                            public void onComplete(TopicResponse response) {
                                // On a page, every existing topic takes the first result's
                                // nextPage, matches are removed and the page is prepended.
                                // Example: [A,B] with link p1 returns [C,D] with link p2; A and B
                                // get p2, the list becomes [C,D,A,B], and the next call reads p2
                                // from B.
                                if (!NetworkUtil2.handlerResponse(response)) {
                                    // 加载数据
                                    for (Topic topic : TopicList) {
                                        topic.nextPage = response.result.get(0).nextPage;
                                    }
                                    TopicList.removeAll(response.result);
                                    List<Topic> newTopics = response.result;
                                    if (newTopics != null && newTopics.size() > 0) {
                                        TopicList.addAll(0, newTopics);
                                    }
                                    // 保存数据
                                    DatabaseAPI.getInstance().getTopicDBAPI().saveTopicsToDB(newTopics);
                                    // 继续加载下一页
                                    loadMoreTopicData(context);
                                }
                            }
                        });
            }
        }
    }

    /**
     * 从服务器加载话题数据
     *
     * @param context
     */
    public static void loadTopicsData(final Context context) {
        // The list is emptied before the request, so the server's first page rebuilds it from
        // scratch.
        TopicList.clear();
        CommunityFactory.getCommSDK(context).fetchTopics(new Listeners.FetchListener<TopicResponse>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(final TopicResponse response) {
                Log.e("gggggg", "ggggggggggggggggggggggggggg");
                // Results are used only when handlerResponse returns false and the SDK's logged-in
                // user has a non-empty id; otherwise the list stays empty and no paging starts.
                if (!NetworkUtil2.handlerResponse(response)) {
                    List<Topic> results = response.result;
                    if (!TextUtils.isEmpty(CommConfig.getConfig().loginedUser.id)) {
                        // 加载数据
                        for (Topic topic : TopicList) {
                            topic.nextPage = results.get(0).nextPage;
                        }
                        TopicList.removeAll(results);
                        List<Topic> newTopics = results;
                        if (newTopics != null && newTopics.size() > 0) {
                            // The first page is appended in server order; later pages from
                            // loadMoreTopicData are inserted in front of it.
                            TopicList.addAll(newTopics);
                        }
                        Log.e(MainActivity.class.getSimpleName(), "===================================");
                        for (int i = 0; i < TopicList.size(); i++) {
                            Log.e(MainActivity.class.getSimpleName(), "topicname=" + TopicList.get(i).name);
                        }
                        Log.e(MainActivity.class.getSimpleName(), "===================================");
                        // 保存数据
                        DatabaseAPI.getInstance().getTopicDBAPI().saveTopicsToDB(newTopics);
                        // 继续加载下一页
                        loadMoreTopicData(context);

                    }
                }
            }
        });
    }
}
