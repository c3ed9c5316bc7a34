/*
 * Edits an existing child's profile (nickname, birthday, sex, head picture) or adds a new child,
 * and lists the device accounts bound to that child. onCreate reads the "action" extra and loads
 * the child from DbManager by "childId". initLayout then fills the form from intent extras and
 * starts an async head fetch, and onResume re-reads the child to rebuild the bound-account list.
 * Edits to the nickname, sex, birthday or picture call setSaveEnable, except on the welcome path.
 * onClick saves the form, either into a newly built ChildBean or into the loaded one, using the
 * shared fields headPath, sex and bean.
 */
package air.com.bobi.kidstar.activity;

import air.com.bobi.kidstar.MyAppliction;
import air.com.bobi.kidstar.adapter.Lv_BindingAdapter;
import air.com.bobi.kidstar.asynctask.GetChildHeadImageAsyncTask;
import air.com.bobi.kidstar.asynctask.UploadChildHeadImageAsyncTask;
import air.com.bobi.kidstar.bean.ChildBean;
import air.com.bobi.kidstar.controller.dao.RelationDao;
import air.com.bobi.kidstar.controller.utils.PhoneUtil;
import air.com.bobi.kidstar.controller.utils.SharedPreferencesUtil;
import air.com.bobi.kidstar.controller.utils.StringUtil;
import air.com.bobi.kidstar.controller.utils.ToastUtil;
import air.com.bobi.kidstar.db.DbManager;
import air.com.bobi.kidstar.tools.CameraUtil;
import air.com.bobi.kidstar.tools.NetworkUtil2;
import air.com.bobi.kidstar.tools.Tools;
import air.com.bobi.kidstar.view.ListViewInScrollView;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bobi.kidstar.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataParticularsActivity extends BaseActivity implements OnClickListener {
	/**绑定列表项中名称的键*/
	public static final String BIND_NAME = "name";
	/**绑定列表项中账户的键*/
	public static final String BIND_ACCOUNT = "account";
	/**
	 * Values of the "action" extra. Only ACTION_ADD is ever tested, so ACTION_UPDATE, or the
	 * default 0 when the extra is missing, all take the edit path.
	 */
	public static final int ACTION_ADD = 1;
	public static final int ACTION_UPDATE = 2;
	/**
	 * Path of a picture chosen on this screen. It stays "" when none was chosen, and the save
	 * paths then leave the child's stored icon untouched.
	 */
	private String headPath = "";
	private CameraUtil cameraUtil;
	/**
	 * Rows shown by the binding adapter, one map per bound slot with BIND_NAME "1" to "3" and
	 * BIND_ACCOUNT. onResume clears and refills this same instance.
	 */
	private List<Map<String, String>> list;
	private Lv_BindingAdapter lv_BindingAdapter;
	private int action;
	/**
	 * "1" for woman and "0" for man. It stays null until the sex extra or a radio change sets it.
	 */
	private String sex;
	/**
	 * Child loaded from the database and refreshed on each resume. The edit and welcome saves
	 * write into it, while the add branch builds its own local ChildBean.
	 */
	private ChildBean bean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.data_particulars);
		MyAppliction.getInstance().addActivity(this);
		// A missing extra yields 0, which is treated as edit rather than add.
		action = getIntent().getIntExtra("action", 0 );
		bean = DbManager.getInstance().queryChildById(getIntent().getStringExtra("childId"));
		
		// initLayout fills iv_head from the local file or the default drawable before the task
		// below is handed the same ImageView.
		initLayout();
		//获取头像
		new GetChildHeadImageAsyncTask(this, getIntent().getStringExtra("childId"), getIntent().getStringExtra("head"), (ImageView)findViewById(R.id.iv_head)).execute();
		
	}
	@Override
	public void initTitleLayout() {
		super.initTitleLayout();
		TextView tv_title = (TextView)findViewById(R.id.tv_top_title);
		TextView tv_title_save = (TextView)findViewById(R.id.tv_title_save);
		ImageView iv_setting = (ImageView)findViewById(R.id.iv_setting);
		iv_setting.setVisibility(View.GONE);
		
		tv_title.setText(getString(R.string.title_editchild));
		if (getIntent().getBooleanExtra("isFromWelcomeActivity", false)) {
			findViewById(R.id.iv_top_left).setVisibility(View.INVISIBLE);
			tv_title_save.setVisibility(View.INVISIBLE);
			findViewById(cn.smssdk.R.id.btn_next).setVisibility(View.VISIBLE);
		}else {
			findViewById(R.id.iv_top_left).setVisibility(View.VISIBLE);
			tv_title_save.setVisibility(View.VISIBLE);
			findViewById(cn.smssdk.R.id.btn_next).setVisibility(View.GONE);
		}
		// This check runs after the welcome one, so in add mode save is visible even from the
		// welcome screen. In edit mode save stays hidden until setSaveEnable shows it.
		if (action == ACTION_ADD) {
			tv_title_save.setVisibility(View.VISIBLE);
			tv_title.setText(getString(R.string.title_addchild));
		}else {
			tv_title_save.setVisibility(View.GONE);
		}
		
		tv_title_save.setOnClickListener(this);
		
	}
	@Override
	public void initLayout() {
		super.initLayout();
		initTitleLayout();
		ImageView iv_head = (ImageView)findViewById(R.id.iv_head);
		// Dims the head to 0.3 alpha while pressed and restores it on up, cancel or outside.
		// Returning false lets the click listener below still fire.
		iv_head.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					v.setAlpha(0.3f);
					break;
				case MotionEvent.ACTION_OUTSIDE:
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					v.setAlpha(1f);
					break;

				default:
					break;
				}
				return false;
			}
		});
		// onActivityResult reads the chosen picture back through this same instance, so it must
		// exist before any picture is taken.
		cameraUtil = new CameraUtil(this, this);
		cameraUtil.setIsHeadPic(true);
		iv_head.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				cameraUtil.toCameraPhoto(true);
			}
		});
		ListViewInScrollView lv_binding = (ListViewInScrollView)findViewById(R.id.lv_binding);
		list = new ArrayList<Map<String,String>>();
		lv_BindingAdapter = new Lv_BindingAdapter(list, this);
		lv_binding.setAdapter(lv_BindingAdapter);
		EditText et_nickname = (EditText)findViewById(R.id.et_nickname);
		TextView tv_birthday = (TextView)findViewById(R.id.tv_birthday);
		RadioButton rb_woman = (RadioButton)findViewById(R.id.rb_woman);
		RadioButton rb_man = (RadioButton)findViewById(R.id.rb_man);
		RadioGroup rg_sex = (RadioGroup)findViewById(R.id.rg_sex);
		
		// In add mode the form starts empty and the unbinding panel is hidden. In edit mode the
		// fields are prefilled from intent extras, not from bean.
		if (action == ACTION_ADD) {
			findViewById(R.id.ll_unbinding).setVisibility(View.GONE);
		}else {
			if (!TextUtils.isEmpty(getIntent().getStringExtra("childNickname"))) {
				et_nickname.setText(getIntent().getStringExtra("childNickname"));
				et_nickname.setSelection( getIntent().getStringExtra("childNickname").length());
				// The watcher is registered only inside this branch, so typing reacts only on a
				// screen opened with a non-empty nickname.
				et_nickname.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						if (!getIntent().getBooleanExtra("isFromWelcomeActivity", false)) {
							
							EditText et_nickname = (EditText)findViewById(R.id.et_nickname);
							// A nickname of only spaces trims to length 0 and hides save again;
							// setSaveEnable itself never hides it.
							if (et_nickname.getText().toString().trim().length() > 0) {
								setSaveEnable();
							}else {
								findViewById(R.id.tv_title_save).setVisibility(View.GONE);
							}
						}
						
						
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
					}
					
					@Override
					public void afterTextChanged(Editable arg0) {
						
					}
				});
			}
			if (!TextUtils.isEmpty(getIntent().getStringExtra("birthday"))) {
				tv_birthday.setText(getIntent().getStringExtra("birthday"));
			}
			if (!TextUtils.isEmpty(getIntent().getStringExtra("sex"))) {
				sex = getIntent().getStringExtra("sex");
				// Any non-empty value other than "1" checks the man button.
				if ("1".equals(sex)) {
					rb_woman.setChecked(true);
				}else {
					rb_man.setChecked(true);
				}
			}
			String headpath = getIntent().getStringExtra("head");
			// Falls back to the default drawable when the path is empty or the file is gone.
			if (!StringUtil.isEmpty(headpath) && new File(headpath).exists()) {
				Bitmap bitmap = BitmapFactory.decodeFile(headpath);
				iv_head.setImageBitmap(bitmap);
			}else {
				iv_head.setImageDrawable(getResources().getDrawable(R.drawable.data_particulars));
			}
		}
		
		// Attached after the prefill above, so checking a button from the sex extra does not
		// reveal save; only a later user change does.
		rg_sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Save is shown before sex is updated, which is harmless because setSaveEnable
                // looks only at the nickname.
                if(!getIntent().getBooleanExtra("isFromWelcomeActivity", false))
                	setSaveEnable();
                switch (checkedId) {
                    case R.id.rb_woman:
                        sex = "1";
                        break;
                    case R.id.rb_man:
                        sex = "0";
                        break;
                    default:
                        break;
                }
            }
        });
	}
	
	@Override
	public void onTitleLeft(View v) {
		super.onTitleLeft(v);
		finish();
		if (action == ACTION_ADD) {
			overridePendingTransition(R.anim.activity_left_in, R.anim.activity_right_out);
		}else {
			overridePendingTransition(R.anim.activity_left_in, R.anim.activity_right_out);
		}
	}
	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		if (action != ACTION_ADD) {
			// kept in the field: a binding made or undone meanwhile must not be overwritten by a save
			bean = DbManager.getInstance().queryChildById(getIntent().getStringExtra("childId"));
			// Any one of the three slots being non-empty counts as bound. A null bean takes the
			// no-data branch.
			if (bean != null && (!StringUtil.isEmpty(bean.bobi1) || !StringUtil.isEmpty(bean.bobi2) || !StringUtil.isEmpty(bean.bobi3))) {
				findViewById(R.id.ll_unbinding).setVisibility(View.GONE);
				findViewById(R.id.ll_no_data).setVisibility(View.GONE);
				list.clear();
				getBobi("1", bean.bobi1);
				getBobi("2", bean.bobi2);
				getBobi("3", bean.bobi3);
				// The size equals the number of filled slots. For example, with bobi1 and bobi3
				// set the list holds rows "1" and "3", its size is 2, and "bind other" stays
				// visible; all three filled hides it.
				if (list.size() == 3) {
					findViewById(R.id.bt_bound_other).setVisibility(View.GONE);
					findViewById(R.id.ll_unbinding).setVisibility(View.GONE);
					findViewById(R.id.ll_no_data).setVisibility(View.GONE);
				}else {
					findViewById(R.id.ll_unbinding).setVisibility(View.VISIBLE);
					findViewById(R.id.bt_bound_other).setVisibility(View.VISIBLE);
				}
				
				lv_BindingAdapter.notifyDataSetChanged();
			}else {
				// the last device unbound: its row goes too
				list.clear();
				lv_BindingAdapter.notifyDataSetChanged();
				findViewById(R.id.ll_no_data).setVisibility(View.VISIBLE);
				findViewById(R.id.ll_unbinding).setVisibility(View.VISIBLE);
				findViewById(R.id.bt_bound_other).setVisibility(View.GONE);
			}
		}else {
			findViewById(R.id.ll_no_data).setVisibility(View.GONE);
			findViewById(R.id.ll_unbinding).setVisibility(View.GONE);
		}
		
		super.onResume();
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	private void getBobi(String name, String account){
		// Empty slots add no row, which keeps the list size equal to the bound count used by
		// onResume.
		if (!StringUtil.isEmpty(account)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put(DataParticularsActivity.BIND_NAME, name);
			map.put(DataParticularsActivity.BIND_ACCOUNT, account);
			list.add(map);
		}
	}
	private void setSaveEnable(){
		EditText et_nickname = (EditText)findViewById(R.id.et_nickname);
		// Only ever shows save. Hiding on an empty nickname is done by the nickname watcher.
		if (et_nickname.getText().toString().trim().length() > 0) {
			findViewById(R.id.tv_title_save).setVisibility(View.VISIBLE);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String imgPath = cameraUtil.getImgPath(requestCode, resultCode, data);
		// A null path leaves both the shown head and headPath unchanged.
		if (imgPath != null) {
			ImageView iv_head = (ImageView)findViewById(R.id.iv_head);
			Bitmap head = BitmapFactory.decodeFile(imgPath);
			iv_head.setImageBitmap(head);
			headPath = imgPath;
			if(!getIntent().getBooleanExtra("isFromWelcomeActivity", false))
            	setSaveEnable();
		}
			
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case cn.smssdk.R.id.btn_next:
			//如果选择了图片，就去上传图片
			if (SharedPreferencesUtil.isLogin() && NetworkUtil2.isAvailableOfNetwork() && !StringUtil.isEmpty(headPath)) {
				new UploadChildHeadImageAsyncTask().execute(getIntent().getStringExtra("childId"), headPath);
			}
			
			EditText et_nickname = (EditText) findViewById(R.id.et_nickname);
			TextView tv_birthday1 = (TextView) findViewById(R.id.tv_birthday);
			bean.childNickname = et_nickname.getText().toString().trim();
			// sex may still be null here if no extra set it and no button was changed.
			bean.sex = sex;
			bean.birthday = tv_birthday1.getText().toString();
			if (!"".equals(headPath)) {
				bean.child_icon = headPath;
			}
			// Only a successful update moves on to MainActivity; a failure leaves the screen open
			// with a toast.
			if (DbManager.getInstance().updateChild(bean)) {
				startActivity(new Intent(this, MainActivity.class));
				finish();
			}else {
				ToastUtil.showMsg(getString(R.string.common_data_save_fail));
			}
			break;
		case R.id.tv_title_save:
			// a new child's head goes up in the add branch below, once its fields are filled in and it has its id
			if (action != ACTION_ADD && SharedPreferencesUtil.isLogin() && NetworkUtil2.isAvailableOfNetwork() && !StringUtil.isEmpty(headPath)) {
				new UploadChildHeadImageAsyncTask().execute(getIntent().getStringExtra("childId"), headPath);
			}
			EditText et_nickname2 = (EditText) findViewById(R.id.et_nickname);
			TextView tv_birthday2 = (TextView) findViewById(R.id.tv_birthday);
			if (action == ACTION_ADD) {
				final ChildBean bean = new ChildBean();
				// Each empty required field shows a toast and breaks out of the switch, leaving
				// the screen open and skipping the broadcasts below.
				if (TextUtils.isEmpty(et_nickname2.getText())) {
					ToastUtil.showMsg(getString(R.string.common_please_fillin_nickname));
					break;
				}
				// Unlike the edit branch, the nickname is stored untrimmed.
				bean.childNickname = et_nickname2.getText().toString();
				if (TextUtils.isEmpty(tv_birthday2.getText())) {
					ToastUtil.showMsg(getString(R.string.common_please_fillin_birthday));
					break;
				}
				bean.birthday = tv_birthday2.getText().toString();
				if (!TextUtils.isEmpty(sex)) {
					bean.sex = sex;
				}
				if (!"".equals(headPath)) {
					bean.child_icon = headPath;
				}
				
				final String pid = MyAppliction.getInstance().getUserBean().userid;
				bean.time = Tools.getDate(System.currentTimeMillis());
				// Generated from the current user's existing child ids; see getChildId.
				bean.childId = getChildId(MyAppliction.getInstance().getUserBean().userid);
				// The server-side relation, and the head if one was chosen, are sent in the background
				// only when logged in and online. The local insertRelation below runs either way.
				if (SharedPreferencesUtil.isLogin() && NetworkUtil2.isAvailableOfNetwork()) {
					new Thread(){
						public void run() {
							super.run();
							new RelationDao().addRelation(bean.childId, pid);
						};
					}.start();
					if (!StringUtil.isEmpty(headPath)) {
						new UploadChildHeadImageAsyncTask().execute(bean.childId, headPath);
					}
				}
				// insertRelation runs only if insertChild succeeds. If either fails, nothing is
				// shown and the screen stays open.
				if (DbManager.getInstance().insertChild(bean) && DbManager.getInstance().insertRelation(bean.childId, pid)) {
					ToastUtil.showMsg(getString(R.string.childdetail_addchild_success));
					sendBroadcast(new Intent("action_update_mainactivity_data"));
					finish();
					
				}
			}else {
				bean.childNickname = et_nickname2.getText().toString().trim();
				bean.sex = sex;
				bean.birthday = tv_birthday2.getText().toString();
				if (!"".equals(headPath)) {
					bean.child_icon = headPath;
				}
				if (DbManager.getInstance().updateChild(bean)) {
					sendBroadcast(new Intent("action_update_mainactivity_data"));
					finish();
				}else {
					ToastUtil.showMsg(getString(R.string.common_data_save_fail));
				}
			}
			
			//发送刷新子女菜单广播
			if (!StringUtil.isEmpty(headPath)) {
				sendBroadcast(new Intent("action_update_mainactivity_childmenu_data"));
			}
			
			break;
			
		case R.id.tv_birthday:
			final TextView tv_birthday = (TextView)findViewById(R.id.tv_birthday);
			Calendar c = Calendar.getInstance();
			int year;
			int month;
			int day;
			// Reads the "year-month-day" text the picker writes. For example, "2015-3-7" gives
			// 2015, 2 and 7, since the picker counts months from 0; text without "-" starts at
			// today.
			if (tv_birthday.getText().toString().contains("-")) {
				year = Integer.parseInt(tv_birthday.getText().toString().split("-")[0]);
				month = Integer.parseInt(tv_birthday.getText().toString().split("-")[1])-1;
				day = Integer.parseInt(tv_birthday.getText().toString().split("-")[2]);
			}else {
				year = c.get(Calendar.YEAR);
				month = c.get(Calendar.MONTH);
				day = c.get(Calendar.DAY_OF_MONTH);
			}
			Dialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				
				@Override
				public void onDateSet(DatePicker dp, int year, int month,
						int dayOfMonth) {
					// Written without zero padding: year 2015, month 2 and day 7 become
					// "2015-3-7", which the parse above reads back.
					tv_birthday.setText(new StringBuilder().append(year).append("-").append(month+1).append("-").append(dayOfMonth));
					if(!getIntent().getBooleanExtra("isFromWelcomeActivity", false))
		            	setSaveEnable();
				}
			}, year, month, day);
			dialog.show();
			break;
		case R.id.bt_bound:
		case R.id.bt_bound_other:
			// Binding requires login. The loaded bean is passed as the "child" extra.
			if (!SharedPreferencesUtil.isLogin()) {
				ToastUtil.showMsg(getString(R.string.common_scan_after_login));
				break;
            }
			Intent intent = new Intent(this, ChooseBoundWayActivity.class);
			intent.putExtra("child", bean);
			startActivity(intent);
			break;
			
		case R.id.tv_about:
			startActivity(new Intent(this, IntroBobiActivity.class));
			overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);
			break;
			
			default:
				break;
		}
		
		
	}
	
	/**
	 * 获得childid
	 * @param userId
	 * @return 
	 */
	public String getChildId(String userId){
		// Returns userId plus "_" plus the smallest n from 1 not already taken. For example, with
		// u_1 and u_2 stored it returns u_3, and with only u_2 stored it returns u_1.
		List<String> list = DbManager.getInstance().queryChildIdByuserId(userId);//已存在的childId集合
		int num = 1;
		String newchildId = userId + "_" + num;
		while (list.contains(newchildId)) {
			num = num + 1;
			newchildId = userId + "_" + num;
		}
		return newchildId;
	}
	
	/**
	 * 获取childbean
	 * @return 当前的childbean
	 */
	public ChildBean getChildBean(){
		return bean;
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// On a press, the keyboard is hidden when PhoneUtil reports the touch should dismiss it,
		// then normal dispatch follows. Other actions go to the window first and fall back to
		// onTouchEvent when unhandled.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// 点击隐藏软键盘
			View v = getCurrentFocus();
			if (PhoneUtil.isShouldHideInput(v, ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			boolean ret = super.dispatchTouchEvent(ev);
			return ret;
		} else {
			boolean ret = getWindow().superDispatchTouchEvent(ev);
			ret = ret ? true : onTouchEvent(ev);
			return ret;
		}
	}
	/**
	 * 供其他类调用的公有方法，内部调用onResume
	 */
	public void onResume2() {
		// Reruns the analytics resume call and the binding-list rebuild from the database.
		onResume();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyAppliction.getInstance().removeActivity(this);
		// Runs after removal from the application's activity list. It nulls the shared fields, so
		// no handler may touch them afterwards.
		recycleMemoryCache();
	}

	@Override
	public void recycleMemoryCache(){
		super.recycleMemoryCache();

		// Recycled before its reference is cleared below; reversing the order would leave the
		// cache unreachable.
		lv_BindingAdapter.recycleImageCache();

		list = null;
		cameraUtil = null;
		headPath = null;
		sex = null;
		bean = null;
		lv_BindingAdapter = null;
		System.gc();
	}
}
