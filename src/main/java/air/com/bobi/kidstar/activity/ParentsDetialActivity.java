/*
 * Lets the logged-in parent edit their nickname, sex and head picture, starting from the
 * application's UserBean. The title's save action is hidden until a change is made with a
 * non-blank nickname. A head picture chosen through CameraUtil comes back in onActivityResult and
 * is held in headPath until saving. A registered receiver redraws the head on a broadcast, and
 * when logged in with network GetUserInfoAsyncTask is started with the form widgets. Saving writes
 * the UserBean to the local database first and only then sends the nickname to the community SDK,
 * nickname and sex to the server, and a new picture to both the server and the community portrait.
 * The screen closes either right away or, when a portrait is sent, in that upload's callback.
 */
package air.com.bobi.kidstar.activity;

import air.com.bobi.kidstar.MyAppliction;
import air.com.bobi.kidstar.asynctask.GetUserInfoAsyncTask;
import air.com.bobi.kidstar.asynctask.UpLoadUserHeadImageAsyncTask;
import air.com.bobi.kidstar.asynctask.UpdateUserInfoAsyncTask;
import air.com.bobi.kidstar.bean.UserBean;
import air.com.bobi.kidstar.controller.utils.PhoneUtil;
import air.com.bobi.kidstar.controller.utils.SharedPreferencesUtil;
import air.com.bobi.kidstar.controller.utils.StringUtil;
import air.com.bobi.kidstar.controller.utils.ToastUtil;
import air.com.bobi.kidstar.db.DbManager;
import air.com.bobi.kidstar.tools.CameraUtil;
import air.com.bobi.kidstar.tools.NetworkUtil2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bobi.kidstar.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.comm.core.CommunitySDK;
import com.umeng.comm.core.beans.CommConfig;
import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.impl.CommunityFactory;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.nets.Response;
import com.umeng.comm.core.nets.responses.PortraitUploadResponse;
import com.umeng.comm.core.utils.CommonUtils;
import com.umeng.comm.core.utils.ToastMsg;
import com.umeng.comm.ui.utils.BroadcastUtils;

import java.io.File;

//家长详细资料
public class ParentsDetialActivity extends BaseActivity {

	private ImageView iv_head;
	private CameraUtil cameraUtil;// 相机拍照
	private UserBean user;
	/**
	 * An empty string means no new picture was picked; tview_save treats any other value as a head
	 * change.
	 */
	private String headPath = "";
	private MyBroadcastReceiver mbReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.parents_detial);
		MyAppliction.getInstance().addActivity(this);
		initLayout();
	}

	@Override
	public void initTitleLayout() {
		super.initTitleLayout();
		TextView tv_save = (TextView) findViewById(R.id.tv_title_save);
		TextView tv_title = (TextView) findViewById(R.id.tv_top_title);
		ImageView iv_setting = (ImageView) findViewById(R.id.iv_setting);
		iv_setting.setVisibility(View.GONE);
		tv_save.setVisibility(View.GONE);
		tv_title.setText(getString(R.string.title_parentsdetail));
		// initLayout calls this before it touches user, so the UserBean must be loaded here first
		// or the nickname and sex reads below would fail.
		user = MyAppliction.getInstance().getUserBean();
		// The save view starts hidden and becomes visible only through setSaveEnable.
		tv_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				tview_save();
			}
		});
	}

	@Override
	public void initLayout() {
		super.initLayout();
		initTitleLayout();
		iv_head = (ImageView) findViewById(R.id.iv_head);
		iv_head.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Dims the head to 30% while pressed and restores it on release, cancel or outside
				// touch; returning false lets the click listener still receive the tap.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					v.setAlpha(0.3f);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_OUTSIDE:
					v.setAlpha(1.0f);
					break;
				default:
					break;
				}
				return false;
			}
		});

		EditText et_nickname = (EditText) findViewById(R.id.et_nickname);
		RadioButton rb_man = (RadioButton) findViewById(R.id.rb_man);
		RadioButton rb_woman = (RadioButton) findViewById(R.id.rb_woman);

		iv_head.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// cameraUtil is assigned further down in initLayout, which has finished before any
				// tap can reach this listener.
				cameraUtil.toCameraPhoto(true);
			}
		});

		et_nickname.setText(user.nickname);
		// Puts the cursor after the existing name; user.nickname must be non-null here.
		et_nickname.setSelection(user.nickname.length());
		et_nickname.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				// A blank or all-space nickname hides the save action again, so an empty name can
				// never be saved from the title bar.
				if (((EditText) findViewById(R.id.et_nickname)).getText().toString().trim().length() > 0) {
					setSaveEnable();
				} else {
					findViewById(R.id.tv_title_save).setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
		// A sex of 1 checks the woman button and 0 the man button; any other value leaves both
		// unchecked.
		if (user.sex == 1) {
			rb_woman.setChecked(true);
		} else if (user.sex == 0) {
			rb_man.setChecked(true);
		}

		rb_man.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setSaveEnable();
			}
		});
		rb_woman.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setSaveEnable();
			}
		});

		// The picture is drawn only when the stored path is non-empty and the file exists; a file
		// that cannot be decoded shows the default drawable instead.
		if (!StringUtil.isEmpty(user.head) && new File(user.head).exists()) {
			Bitmap bMap = BitmapFactory.decodeFile(user.head);
			if (bMap == null) {
				iv_head.setImageDrawable(getResources().getDrawable(
						R.drawable.data_particulars));
			} else {
				iv_head.setImageBitmap(bMap);
			}
		} else {
			Log.e(getClass().getSimpleName(), "===>>文件不存在 " + user.head);
		}
		
		cameraUtil = new CameraUtil(this,this);
		cameraUtil.setIsHeadPic(true);
		
		// The action string must match the sender's broadcast; onDestroy unregisters this
		// receiver.
		mbReceiver = new MyBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter("action_update_parents_headimage");
		registerReceiver(mbReceiver, intentFilter);
		
		if (SharedPreferencesUtil.isLogin()&& NetworkUtil2.isAvailableOfNetwork()) {//登录成功，有网络
			String userId = SharedPreferencesUtil.getString("user_id", "");
			// Guards against a null from preferences so the length check cannot throw.
			userId = (userId != null) ? userId : "";
			if (userId.length() > 0) {
				Log.e(getClass().getSimpleName(), "userId===========>>"+ userId);
				new GetUserInfoAsyncTask(userId, user, iv_head, et_nickname,rb_woman, rb_man).execute();
			}
		}
	}

	/**
	 * 存储 修改信息
	 */
	private void tview_save() {
		// A name that fails checkNickNameOfUmeng is dropped silently: nothing is saved, no toast
		// appears and the screen stays open.
		String name = ((EditText) findViewById(R.id.et_nickname)).getText().toString().trim();
		if(StringUtil.checkNickNameOfUmeng(name)){
			user.nickname = name;

			RadioGroup rg_sex = (RadioGroup) findViewById(R.id.rg_sex);
			// Finds the checked button by id; with none checked the result is null and the stored
			// sex is left unchanged.
			View rb = findViewById(rg_sex.getCheckedRadioButtonId());
			// Each sex radio button's tag must hold an integer string, because it is parsed as the
			// sex value. With neither button checked the stored sex is kept.
			if (rb != null) {
				user.sex = Integer.parseInt(rb.getTag().toString());
			}
			// The picked path replaces user.head only when it is set and differs from the current
			// one, so the local record keeps the old path otherwise.
			if (!headPath.equals("") && !headPath.equals(user.head)) {// 修改头像
				user.head = headPath;
			}
			Log.e("headPath", "=====>>" + headPath);
			
			// Every remote update depends on the local save succeeding; a failed database update
			// only shows a toast and leaves the screen open.
			if(DbManager.getInstance().updateAppuser(user)){//先保存到本地，有网络又登陆成功了，再保存到服务器
				if(SharedPreferencesUtil.isLogin()){
					// The community user's name is changed first, and only a zero errCode stores
					// the name in preferences and replaces the config's logged-in user; other
					// codes go to showResponseToast.
					final CommUser cUser = CommonUtils.getLoginUser(this);
					cUser.name = user.nickname;
					//修改微社区昵称
					Log.e(ParentsDetialActivity.class.getSimpleName(), "======修改昵称");
					CommunitySDK csdk = CommunityFactory.getCommSDK(this);
					csdk.updateUserProfile(cUser, new Listeners.CommListener() {
						
						@Override
						public void onStart() {
						}
						
						@Override
						public void onComplete(Response data) {
							if (data.errCode == 0) {//成功了就保存到sp和CommUser
								SharedPreferencesUtil.putString("name", user.nickname);
								CommConfig.getConfig().loginedUser = cUser;
								Log.e(ParentsDetialActivity.class.getSimpleName(), "=====>>修改微社区昵称成功"+data.errMsg);
								ToastUtil.showMsg(getString(R.string.parentsdetail_weishequ_modifynickname_success));
							}else{
								Log.e(ParentsDetialActivity.class.getSimpleName(), "=====>>修改微社区昵称失败"+data.errMsg);
								showResponseToast(data);
							}			
								
						}
					});
				}
				//有网，而且已经登陆了
				if(NetworkUtil2.isAvailableOfNetwork()&&!"000000".equals(MyAppliction.getInstance().getUserBean().userid)){
					// Only the user id, nickname and sex go to the server task; the head picture
					// is sent separately below.
					UserBean user2 = new UserBean();
					user2.userid = MyAppliction.getInstance().getUserBean().userid;
					user2.nickname = user.nickname;
					user2.sex = user.sex;
					new UpdateUserInfoAsyncTask().execute(user2);
				}
				// Login is read here from the "isLogin" preference, while the community update
				// above used SharedPreferencesUtil.isLogin().
				boolean isLogin = SharedPreferencesUtil.getBoolean("isLogin", false);
				// The test is only whether a picture was picked, so a picked path equal to the old
				// head still takes this branch.
				if (!"".equals(headPath) && NetworkUtil2.isAvailableOfNetwork() && isLogin) {//修改头像，网络可用，并且要已经登录的
					Log.e(getClass().getSimpleName(), "====>>修改头像");
					if(isLogin){//已经登录了
						String userId = SharedPreferencesUtil.getString("user_id", "");
						userId = (userId != null) ? userId : "";
						if (userId.length() > 0) {
							// Arguments go in the order picture path, then user id.
							new UpLoadUserHeadImageAsyncTask(this).execute(headPath, userId);
						}
					}
					// The picked file is decoded again for the community portrait; if it cannot be
					// decoded, a failure toast is shown and the screen stays open.
					final Bitmap tbtm = BitmapFactory.decodeFile(headPath);
					if(tbtm!=null){
						// These checks only log the community user's id as a string and as a
						// number; they need CommConfig to hold a logged-in user.
						String str = CommConfig.getConfig().loginedUser.id == null?"":CommConfig.getConfig().loginedUser.id.trim();
						if(str.length()<1){
							Log.e(getClass().getSimpleName(), "===>>id is empty");
						}else{
							Log.e(getClass().getSimpleName(), "===>>id is "+str);
						}
						if(CommConfig.getConfig().loginedUser.getId()==null||CommConfig.getConfig().loginedUser.getId()<1){
							Log.e(getClass().getSimpleName(), "===>>id2 is empty");
						}else{
							Log.e(getClass().getSimpleName(), "===>>id2 is "+CommConfig.getConfig().loginedUser.getId());
						}
						// Closing the screen is left to the portrait callback, which finishes on
						// success and on failure alike.
						updateUserPortrait(tbtm);
					}else{
						ToastUtil.showMsg(getString(R.string.parentsdetail_weishequ_modifyhead_fail));
					}
				}else{
					Log.e(getClass().getSimpleName(), "====>>不改头像");
					// Without a picture change the screen closes at once, while the server and
					// community requests started above may still complete afterwards.
					finish();
				}
			}else{
				ToastUtil.showMsg(getString(R.string.common_data_save_fail));
			}
		}
	}

	@Override
	public void recycleMemoryCache() {
		super.recycleMemoryCache();
		iv_head = null;
		mbReceiver = null;
		// headPath becomes null here, so it must not be read after this method runs.
		headPath = null;
		cameraUtil = null;
		System.gc();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	

	/**
	 * 显示保存按钮
	 */
	private void setSaveEnable() {
		// Only ever shows the save action; hiding it is left to the nickname watcher.
		if (((EditText) findViewById(R.id.et_nickname)).getText().toString().trim().length() > 0)
			findViewById(R.id.tv_title_save).setVisibility(View.VISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A null path means no picture came back, and then the preview, headPath and the save
		// action are left unchanged.
		String imgPath = cameraUtil.getImgPath(requestCode, resultCode, data);
		Log.e("onActivityResult", "imgPath====>>"+imgPath);
		if (imgPath != null) {
			iv_head.setImageBitmap(BitmapFactory.decodeFile(imgPath));
			headPath = imgPath;
			setSaveEnable();
		}
	}
	
	@Override
	public void onTitleLeft(View v) {
		super.onTitleLeft(v);
		finish();
		overridePendingTransition(R.anim.activity_left_in, R.anim.activity_right_out);
		
	}
	
	private void showResponseToast(Response data) {
		// Codes 10012, 10013 and 10016 get their own community messages, 0 gets the success
		// message, and any other code gets the generic failure message.
		if (data.errCode == 0) {
			ToastMsg.showShortMsgByResName(this, "umeng_comm_update_info_success");
		} else if (data.errCode == 10012) {
			ToastMsg.showShortMsgByResName(this, "umeng_comm_username_sensitive");
		} else if (data.errCode == 10013) {
			ToastMsg.showShortMsgByResName(this, "umeng_comm_duplicate_name");
		} else if (data.errCode == 10016) {
			ToastMsg.showShortMsgByResName(this, "umeng_comm_user_name_illegal_char");
		} else {
			ToastMsg.showShortMsgByResName(this, "umeng_comm_update_userinfo_failed");
		}
	}
	/**
	 *登录后修改微社区头像
	 */
	private void updateUserPortrait(Bitmap bmp) {
		CommunityFactory.getCommSDK(this).updateUserProtrait(bmp,
				new Listeners.SimpleFetchListener<PortraitUploadResponse>() {
					@Override
					public void onStart() {
					}
					@Override
					public void onComplete(PortraitUploadResponse response) {
						// A null response or a nonzero errCode gives the failure toast; finish
						// below runs in both cases.
						if (response != null && response.errCode == 0) {
							ToastMsg.showShortMsg(ParentsDetialActivity.this,getString(R.string.parentsdetail_weishequ_modifyhead_success));
							Log.e("", "=====>>头像更新成功 : "+ response.mJsonObject.toString());
							CommUser user = CommonUtils.getLoginUser(ParentsDetialActivity.this);
							user.iconUrl = response.mIconUrl;
							Log.e("", "=====>>#### 登录用户的头像 : "+ user);
							// The new icon URL is stored on the saved login user and broadcast, so
							// other community screens can pick up the new portrait.
							CommonUtils.saveLoginUserInfo(ParentsDetialActivity.this, user);// 保存登录用户信息到本地
							BroadcastUtils.sendUserUpdateBroadcast(ParentsDetialActivity.this, user);// 将更新后的用户信息广播到相应的地方
						}else{
							ToastMsg.showShortMsg(ParentsDetialActivity.this, getString(R.string.parentsdetail_weishequ_modifyhead_fail));
						}
						finish();
					}
				});

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering must come before recycleMemoryCache, because that method nulls mbReceiver
		// and this check would then skip the unregister.
		if(mbReceiver!=null){
			unregisterReceiver(mbReceiver);
		}
		MyAppliction.getInstance().removeActivity(this);
		recycleMemoryCache();
	}
	
	//更新家长头像的广播
	private class MyBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("action_update_parents_headimage".equals(action)) {
				// The path comes from the "headimagepath" extra; a missing or undecodable file
				// falls back to the default drawable.
				Bitmap bMap = BitmapFactory.decodeFile(intent.getStringExtra("headimagepath"));
				if (bMap == null) {
					iv_head.setImageDrawable(getResources().getDrawable(R.drawable.data_particulars));
				} else {
					iv_head.setImageBitmap(bMap);
				}
			}
		}
		
	}
	
	  /**
	   * 点击编辑框以外的地方键盘收回的功能
	   */
	  @Override
	  public boolean dispatchTouchEvent(MotionEvent ev) {
	   // On a finger-down, the keyboard is hidden when PhoneUtil says the touch should hide it,
	   // and then normal dispatch continues. Other events go to the window first and then to
	   // onTouchEvent, the same steps the base Activity takes.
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
	   if (getWindow().superDispatchTouchEvent(ev)) {
	    return true;
	   }
	   return onTouchEvent(ev);
	  }

}
