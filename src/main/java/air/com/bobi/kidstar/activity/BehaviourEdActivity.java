/*
 * Screen for adding a new behaviour for the current child, or editing one passed in the intent.
 * onCreate stores the mode and the incoming bean in static fields and builds the views in
 * initLayout. It then starts a thread that replaces the system-name map with the names from the
 * behaviour dictionary. In add mode, LoadBehaviorTask fills the form from the dictionary's first
 * entry. Each pick in the behaviour pager builds a new behaviorBean, and the save button validates
 * the form, fills that bean, writes it through DbManager and closes the screen. onDestroy cancels
 * the task and releases the views, the bitmaps and the static bean through recycleMemoryCache.
 */
package air.com.bobi.kidstar.activity;

import air.com.bobi.kidstar.MyAppliction;
import air.com.bobi.kidstar.bean.BehaviorBean;
import air.com.bobi.kidstar.bean.BehaviorDictionaryBean;
import air.com.bobi.kidstar.controller.utils.PhoneUtil;
import air.com.bobi.kidstar.controller.utils.SharedPreferencesUtil;
import air.com.bobi.kidstar.controller.utils.ToastUtil;
import air.com.bobi.kidstar.db.DbManager;
import air.com.bobi.kidstar.dialog.DeleteBehaviorDialog;
import air.com.bobi.kidstar.view.BehaviorViewPagerLayout;
import air.com.bobi.kidstar.view.BehaviorViewPagerLayout.MyButtonVisibilityListener;
import air.com.bobi.kidstar.view.BehaviorViewPagerLayout.MyOnItemClickListener;
import air.com.bobi.kidstar.view.RuhepeiyangTishiLayout;
import air.com.bobi.kidstar.view.StarNumWindow;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bobi.kidstar.R;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 自定义行为 */
public class BehaviourEdActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Preference key that records whether the parenting tip has been shown; it is read in
	 * initLayout and set to true there and in onClick.
	 */
	private final String IS_FIRST = "isFirst";
	private ImageView iv_behaviour, iv_question, iv_dlt;
	private TextView tv_starSum, tv_ss;
	private LinearLayout ll_et, llayout_superReward;
	private EditText et_behName, et_remark, et_content;
	private CheckBox cb_superReward;
	private StarNumWindow starNumWindow;
	private RelativeLayout rl_starSum;
	private RuhepeiyangTishiLayout rhpyLayout;

	/**
	 * Values of the "action_addedit_behaviour" intent extra; the extra defaults to ACTION_ADD when
	 * it is absent.
	 */
	public static final int ACTION_ADD = 0, ACTION_EDT = 1;
	/**
	 * Static, so every instance shares it; each onCreate overwrites it before initTitleLayout and
	 * initLayout read it.
	 */
	public static int action = ACTION_ADD;
	/**
	 * The bean that the save button fills and writes, and that the delete dialog receives; it is
	 * replaced on every pager pick and, in add mode, when the screen is created.
	 */
	public static BehaviorBean behaviorBean = null;
	/** The screen whose onCreate ran last: only it drops behaviorBean when it is destroyed. */
	private static BehaviourEdActivity current = null;
	/** 点击在编辑行为，获取行为bean对象,用于切换行为时,确定选定的行为是否是编辑行为前的行为 */
	private BehaviorBean editBehaviorBean = null;
	/** 通过系统收集的行为名称 (volatile: filled on the loader thread, read on the UI thread) */
	private volatile Map<String, String> systemBehaviourNameMap = null;
	/** 缓存行为图标 */
	private Map<String, Bitmap> behaviorIconCache = null;
	/** Prefills the add form; cancelled in onDestroy so that it does not fill released fields. */
	private AsyncTask<String, String, BehaviorDictionaryBean> loadBehaviorTask = null;

	/** 自定义行为 删除提示 */
	private DeleteBehaviorDialog deleteBehaviorDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyAppliction.getInstance().addActivity(this);
		// Recorded before the layout is built so that recycleMemoryCache can tell whether a newer
		// screen has taken over the static bean.
		current = this;

		// 跳转标志
		action = getIntent().getIntExtra("action_addedit_behaviour", ACTION_ADD);
		// Null when the intent carries no "behavior" extra; edit mode reads fields from it in
		// initLayout, so edit mode needs it.
		behaviorBean = (BehaviorBean) getIntent().getSerializableExtra(
				"behavior");
		if (behaviorBean != null) {
			editBehaviorBean = behaviorBean;
		}

		setContentView(R.layout.behaviour_ed);

		// initLayout creates the map that the thread fills, so it runs first.
		initLayout();

		// Fills the name map off the UI thread. Until it finishes the map is empty, so every name
		// checked against it in the meantime gets type 1.
		new Thread() {
			@Override
			public void run() {
				super.run();
				getSystemBehaviourNames();
			}
		}.start();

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

	@Override
	public void initTitleLayout() {
		// Called from initLayout, so the static action must already be set; it picks the add or
		// the edit title.
		TextView tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		findViewById(R.id.iv_setting).setVisibility(View.GONE);
		TextView btn_save = (TextView) findViewById(R.id.tv_title_save);
		btn_save.setVisibility(View.VISIBLE);

		// 标题
		if (action == ACTION_ADD) {
			tv_top_title.setText(getString(R.string.title_behaviour));
		} else {
			tv_top_title.setText(getString(R.string.title_behaviour2));
		}

		btn_save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Saving needs a name; an empty field only shows a toast and writes nothing.
				if (TextUtils.isEmpty(et_behName.getText())) {
					ToastUtil.showMsg(getString(R.string.behaviour_name_notnull));
				} else {
					// With no current child, or a child whose id is null, the behaviour is saved
					// under the empty string.
					String childId = MyAppliction.getInstance().getChildBean() == null ? ""
							: MyAppliction.getInstance().getChildBean().childId;
					if (childId == null) {
						childId = "";
					}
					// The trimmed name decides the type: 0 when it is a dictionary name and 1
					// otherwise. The name that is stored is not trimmed.
					if (systemBehaviourNameMap.containsKey(et_behName.getText()
							.toString().trim())) {
						behaviorBean.type = 0;
					} else {
						behaviorBean.type = 1;
					}

					// With super reward on, the reward text is required, and nothing is written
					// until it is filled.
					if (cb_superReward.isChecked()
							&& TextUtils.isEmpty(et_content.getText())) {
						ToastUtil.showMsg(getString(R.string.behaviour_superreward_content_notnull));
					} else {
						behaviorBean.behName = et_behName.getText().toString();

						if (cb_superReward.isChecked()) {
							behaviorBean.useSuperReward = 1;

							String currentBehName = et_behName.getText()
									.toString();
							long starNum = DbManager.getInstance()
									.queryStarSum(currentBehName, childId);
							long cupNum = DbManager.getInstance()
									.queryCupByBehname(currentBehName, childId);

							// The start count is the larger of the stored stars and ten per cup.
							// For example, 25 stars and 3 cups give max(25, 30) = 30; with
							// tv_starSum showing 5, syncflag becomes "35".
							long showStarNum = starNum < cupNum * 10L ? cupNum * 10L
									: starNum;
							long speStarNum = showStarNum
									+ Long.parseLong(tv_starSum.getText()
											.toString());
							behaviorBean.syncflag = Long.toString(speStarNum);

						} else {
							behaviorBean.useSuperReward = 0;
						}
						// The star count is taken from tv_starSum's text whether or not super
						// reward is on.
						behaviorBean.starnum = Integer.parseInt(tv_starSum
								.getText().toString());
						behaviorBean.super_reward = et_content.getText()
								.toString();
						behaviorBean.childId = childId;
						behaviorBean.isUse = 1;
						behaviorBean.remark = et_remark.getText() + "";
						// On success, the broadcast asks the main screen to reload before this
						// screen finishes. On failure the screen stays open with a toast, and
						// startTimer runs on both paths.
						if (DbManager.getInstance().replaceBehavior(
								behaviorBean, BehaviourEdActivity.this)) {
							sendBroadcast(new Intent(
									"action_update_mainactivity_data"));

							MyAppliction.getInstance().startTimer();
							BehaviourEdActivity.this.finish();
						} else {
							MyAppliction.getInstance().startTimer();
							ToastUtil.showMsg("失败了");
						}
					}
				}
			}
		});
	}

	@Override
	public void initLayout() {
		initTitleLayout();

		iv_behaviour = (ImageView) findViewById(R.id.iv_behaviour);
		iv_question = (ImageView) findViewById(R.id.iv_question);

		ll_et = (LinearLayout) findViewById(R.id.ll_et);
		et_behName = (EditText) findViewById(R.id.et_behName);
		cb_superReward = (CheckBox) findViewById(R.id.cb_superReward);
		tv_starSum = (TextView) findViewById(R.id.tv_starSum);
		rl_starSum = (RelativeLayout) findViewById(R.id.rl_starSum);

		llayout_superReward = (LinearLayout) findViewById(R.id.llayout_superReward);

		et_remark = (EditText) findViewById(R.id.et_remark);
		et_content = (EditText) findViewById(R.id.et_content);

		iv_dlt = (ImageView) findViewById(R.id.iv_dlt);
		tv_ss = (TextView) findViewById(R.id.tv_ss);

		// 获得焦点时隐藏提示文字，失去焦点时恢复
		OnFocusChangeListener changeListener = new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText _v = (EditText) v;
				if (!hasFocus) {
					_v.setHint(_v.getTag().toString());
				} else {
					String hint = _v.getHint().toString();
					_v.setTag(hint);
					_v.setHint("");
				}
			}
		};
		et_content.setOnFocusChangeListener(changeListener);
		et_remark.setOnFocusChangeListener(changeListener);

		// Created here, before the loader thread starts, so that name checks made before it
		// finishes find an empty map rather than null.
		systemBehaviourNameMap = new HashMap<String, String>();
		behaviorIconCache = new HashMap<String, Bitmap>();

		// Add mode starts from a new bean that LoadBehaviorTask fills. It hides ll_et and leaves
		// the name editable.
		if (action == ACTION_ADD) { // 新建状态--不需要赋值

			et_behName.setEnabled(true);
			ll_et.setVisibility(View.GONE);
			behaviorBean = new BehaviorBean();

			loadBehaviorTask = new LoadBehaviorTask().execute();

		} else if (action == ACTION_EDT) { // 编辑状态，显示有星星+超级鼓励内容信息
			// 通过点击进入编辑，行为名称无法编辑
			et_behName.setEnabled(false);
			// Edit mode copies the passed bean into the form and sets the reward colours to match
			// the checkbox, as its listener does later.
			ll_et.setVisibility(View.VISIBLE);

			et_behName.setText(behaviorBean.behName);
			setBehaviorIcon(behaviorBean.behurl);
			et_remark.setText(behaviorBean.remark + "");
			cb_superReward.setChecked(behaviorBean.useSuperReward == 1);
			tv_starSum.setText(behaviorBean.starnum + "");

			et_content.setEnabled(cb_superReward.isChecked());

			if (cb_superReward.isChecked()) {
				llayout_superReward.setVisibility(View.VISIBLE);

				tv_starSum.setTextColor(getResources().getColor(
						R.color.black_dark));
				et_content.setTextColor(getResources().getColor(
						R.color.black_dark));
				tv_ss.setTextColor(getResources().getColor(R.color.black_dark));

			} else {
				llayout_superReward.setVisibility(View.GONE);

				tv_starSum.setTextColor(getResources().getColor(
						R.color.gray_light));
				et_content.setTextColor(getResources().getColor(
						R.color.gray_light));
				tv_ss.setTextColor(getResources()
						.getColor(R.color.gray_light));

			}
			et_content.setText(behaviorBean.super_reward + "");

		}

		BehaviorViewPagerLayout viewPagerLayout = (BehaviorViewPagerLayout) findViewById(R.id.behaviored_behaviorviewpagerlayout);

		// Every pick starts a new bean, so fields left over from an earlier pick do not carry into
		// the save.
		viewPagerLayout.setMyOnItemClickListener(new MyOnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					BehaviorDictionaryBean behaviorDictionaryBean, long id) {
				// 每次点击行为都重新创建行为bean
				behaviorBean = new BehaviorBean();

				if (action == ACTION_ADD) {
					String behName = behaviorDictionaryBean.behName;
					String behurl = behaviorDictionaryBean.behurl;
					setBehaviorIcon(behurl);
					behaviorBean.cupname = behaviorDictionaryBean.cupname;

					behaviorBean.behName = behName;
					behaviorBean.time = behaviorDictionaryBean.time;
					behaviorBean.isUse = behaviorDictionaryBean.isUse;
					behaviorBean.behurl = behurl;

					// The custom entry gets the name "behaviour_new" made unique for this child; a
					// dictionary name already in use (isUse 1) is also suffixed.
					if (behName
							.equals(getString(R.string.behaviour_custom))) {
						String newName = getName_Behavior(getString(R.string.behaviour_new));
						et_behName.setText(newName);

						behaviorBean.behName = newName;
						behaviorBean.type = 1;
					} else {
						// 行为名称被使用
						if (behaviorDictionaryBean.isUse == 1) {

							String newName = getName_Behavior(behName);

							et_behName.setText(newName);
							behaviorBean.behName = newName;
							behaviorBean.type = 1;

						} else {
							et_behName.setText(behName);
							behaviorBean.type = behaviorDictionaryBean.type;
						}
					}
					// 名称属于系统行为时记为系统行为，否则记为自定义行为
					if (systemBehaviourNameMap
							.containsKey(behaviorBean.behName)) {
						behaviorBean.type = 0;
					} else {
						behaviorBean.type = 1;
					}

				} else {
					String behName = behaviorDictionaryBean.behName;
					String behurl;

					// Picking the behaviour that was being edited brings back the original bean
					// with its name locked. Any other pick is filled as in add mode and leaves the
					// name editable.
					if (editBehaviorBean.behName.equals(behName)) {
						et_behName.setEnabled(false);
						et_behName.setText(behName);
						behaviorBean = editBehaviorBean;

						behurl = behaviorBean.behurl;
						setBehaviorIcon(behurl);
					} else {
						et_behName.setEnabled(true);
						et_behName.setText(behName);
						behaviorBean.cupname = behaviorDictionaryBean.cupname;

						behaviorBean.behName = behName;
						behaviorBean.time = behaviorDictionaryBean.time;
						behaviorBean.isUse = behaviorDictionaryBean.isUse;
						behaviorBean.behurl = behaviorDictionaryBean.behurl;
						behurl = behaviorBean.behurl;
						setBehaviorIcon(behurl);

						if (behName
								.equals(getString(R.string.behaviour_custom))) {
							String newName = getName_Behavior(getString(R.string.behaviour_new));
							et_behName.setText(newName);

							behaviorBean.behName = newName;
							behaviorBean.type = 1;

						} else {
							// 行为名称被使用
							if (behaviorDictionaryBean.isUse == 1) {

								String newName = getName_Behavior(behName);

								et_behName.setText(newName);
								behaviorBean.behName = newName;
								behaviorBean.type = 1;

							} else {
								et_behName.setText(behName);
								behaviorBean.type = behaviorDictionaryBean.type;
							}
						}
						// 名称属于系统行为时记为系统行为，否则记为自定义行为
						if (systemBehaviourNameMap
								.containsKey(behaviorBean.behName)) {
							behaviorBean.type = 0;
						} else {
							behaviorBean.type = 1;
						}
					}
				}
			}
		});

		viewPagerLayout
				.setMyButtonVisibilityListener(new MyButtonVisibilityListener() {
					@Override
					public void visibility(int type, int isUse) {
						// The delete icon is shown when isUse is 1 and hidden when it is 0, for
						// types 0 and 1; any other type leaves it as it was.
						if (type == 0 && isUse == 0) {
							iv_dlt.setVisibility(View.GONE);
						} else if (type == 0 && isUse == 1) {
							iv_dlt.setVisibility(View.VISIBLE);
						} else if (type == 1 && isUse == 0) {
							iv_dlt.setVisibility(View.GONE);
						} else if (type == 1 && isUse == 1) {
							iv_dlt.setVisibility(View.VISIBLE);
						}
					}
				});

		rl_starSum.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The star picker opens only while super reward is checked. It is created on first
				// use with tv_starSum, then reused.
				if (cb_superReward.isChecked()) {
					if (starNumWindow == null)
						starNumWindow = new StarNumWindow(
								BehaviourEdActivity.this, tv_starSum);
					starNumWindow.showStarNumWindow(findViewById(R.id.behaviour_ed));
				}

			}
		});

		cb_superReward.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Unchecking disables the reward text and greys it along with the star count and
				// tv_ss; checking enables and darkens them.
				et_content.setEnabled(isChecked);

				if (!isChecked) {
					llayout_superReward.setVisibility(View.GONE);

					tv_starSum.setTextColor(getResources().getColor(
							R.color.gray_light));
					et_content.setTextColor(getResources().getColor(
							R.color.gray_light));
					tv_ss.setTextColor(getResources().getColor(
							R.color.gray_light));
				} else {
					llayout_superReward.setVisibility(View.VISIBLE);

					tv_starSum.setTextColor(getResources().getColor(
							R.color.black_dark));
					et_content.setTextColor(getResources().getColor(
							R.color.black_dark));
					tv_ss.setTextColor(getResources().getColor(
							R.color.black_dark));
				}
			}
		});

		iv_dlt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new dialog for every click: a closed one has dropped its activity, and
				// behaviorBean is replaced on every pick.
				deleteBehaviorDialog = new DeleteBehaviorDialog(
						BehaviourEdActivity.this, behaviorBean);
				deleteBehaviorDialog.show();
			}
		});

		iv_question.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(BehaviourEdActivity.this,
						RewardsSuggestActivity.class));
			}
		});

		rhpyLayout = (RuhepeiyangTishiLayout) findViewById(R.id.llayout_tishi);
		// The empty listener makes the tip layout clickable, so taps on it are consumed instead of
		// reaching the views below it.
		rhpyLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		/** 第一次打开时显示养育提示 */
		if (!SharedPreferencesUtil.getBoolean(IS_FIRST, false)) {
			SharedPreferencesUtil.putBoolean(IS_FIRST, true);

			rhpyLayout.setVisibility(View.VISIBLE);
			rhpyLayout.showAnimation();
		} else {
			rhpyLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onTitleLeft(View v) {
		// The transition is set after finish so that this screen's exit uses the left-in,
		// right-out slide.
		finish();
		this.overridePendingTransition(R.anim.activity_left_in,
				R.anim.activity_right_out);// 左右切换效果
	}

	/**
	 * Only key membership is used; keys and values are both the behaviour name. The names are
	 * put in a new map that then replaces the old one, so a screen closing meanwhile (which sets
	 * the field to null) does not break the loop.
	 */
	private void getSystemBehaviourNames() {
		List<BehaviorDictionaryBean> list = DbManager.getInstance()
				.queryBehaviorDictionary();

		Map<String, String> names = new HashMap<String, String>();
		for (BehaviorDictionaryBean b : list) {
			names.put(b.behName, b.behName);
		}
		systemBehaviourNameMap = names;
	}

	/**
	 * 根据行为名称 获取未被使用的行为名称，已存在时在名称后追加序号
	 * 
	 * @param oldBehaviorName 原行为名称
	 * @return String 自定义行为名称
	 */
	private String getName_Behavior(String oldBehaviorName) {
		String childId = MyAppliction.getInstance().getChildBean() == null ? ""
				: MyAppliction.getInstance().getChildBean().childId;
		if (childId == null) {
			childId = "";
		}

		List<String> behaviorNames = DbManager.getInstance()
				.queryBehaviorNameByChildid(childId);
		int num = 0;

		String name_Behavior = oldBehaviorName;

		while (behaviorNames.contains(name_Behavior)) {
			name_Behavior = oldBehaviorName + ++num;
		}
		return name_Behavior;
	}

	private class LoadBehaviorTask extends
			AsyncTask<String, String, BehaviorDictionaryBean> {

		@Override
		protected BehaviorDictionaryBean doInBackground(String... params) {
			// Runs off the UI thread and marks each dictionary entry that matches one of the
			// child's type-0 behaviours as saved, copying that row's isUse.
			List<BehaviorDictionaryBean> list = DbManager.getInstance()
					.queryBehaviorDictionary();// 查询系统收集的行为

			String childId = MyAppliction.getInstance().getChildBean() == null ? ""
					: MyAppliction.getInstance().getChildBean().childId;
			if (childId == null) {
				childId = "";
			}

			List<BehaviorDictionaryBean> systemBehavior = DbManager
					.getInstance().queryBehaviorAllByType(
							0, childId);// 查询通过系统收集到数据库的行为
			List<BehaviorDictionaryBean> automaticallyDefinedBehavior = DbManager
					.getInstance().queryBehaviorAllByType(
							1, childId);// 查询自动定义到数据库的行为

			// 系统收集的行为在用户数据库中存在，该行为将在为系统收集数据的行为将标记为使用的行为
			for (BehaviorDictionaryBean b : list) {
				for (BehaviorDictionaryBean b2 : systemBehavior) {
					if (b.behName.equals(b2.behName)) {
						b.isSave = true;
						b.isUse = b2.isUse;
					}
				}
			}
			// The child's type-1 behaviours go after the dictionary entries, so the first element
			// is a dictionary entry whenever the dictionary has any.
			list.addAll(automaticallyDefinedBehavior);
			return list.get(0);
		}

		@Override
		protected void onPostExecute(BehaviorDictionaryBean result) {
			super.onPostExecute(result);
			// Runs on the UI thread and is skipped once onDestroy has cancelled the task. It
			// copies the entry into the bean, and the name is made unique for the child, which
			// queries the database on this thread.
			behaviorBean.cupname = result.cupname;
			behaviorBean.behurl = result.behurl;
			behaviorBean.type = result.type;
			behaviorBean.time = result.time;
			behaviorBean.isUse = result.isUse;
			et_behName.setText(getName_Behavior(result.behName));
			et_remark.setVisibility(View.VISIBLE);
			setBehaviorIcon(result.behurl);
		}
	}

	/** 设置行为图标 */
	private void setBehaviorIcon(String behurl) {
		// Icons are cached by asset path, and a missing or recycled bitmap is decoded again from
		// assets. On an IOException the trace is printed and the current image stays.
		if (!(behaviorIconCache.get(behurl) == null || behaviorIconCache.get(
				behurl).isRecycled())) {
			iv_behaviour.setImageBitmap(behaviorIconCache.get(behurl));
		} else {
			try {
				InputStream in = this.getAssets().open(behurl);
				try {
					behaviorIconCache.put(behurl, BitmapFactory.decodeStream(in));
				} finally {
					// Closed in finally, so the stream is released even if decoding throws.
					in.close();
				}
				iv_behaviour.setImageBitmap(behaviorIconCache.get(behurl));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The tip layout and its close button both hide the tip and mark it as shown;
		// btn_howToTrain shows it again.
		case R.id.llayout_tishi:
		case R.id.addbehaviour_iview_close:
			SharedPreferencesUtil.putBoolean(IS_FIRST, true);
			rhpyLayout.closeAnimation();
			break;
		case R.id.rl_aboutsuperReward:
			startActivity(new Intent(this, RewardsSuggestActivity.class));
			break;
		case R.id.btn_howToTrain:
			rhpyLayout.setVisibility(View.VISIBLE);
			rhpyLayout.showAnimation();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On each press, PhoneUtil decides whether the focused view's keyboard should be hidden.
		// The press is then dispatched as usual.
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
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	@Override
	public void recycleMemoryCache() {
		rhpyLayout.recycleMemoryCache();

		for (String key : behaviorIconCache.keySet()) {
			if (!(behaviorIconCache.get(key) == null || behaviorIconCache.get(
					key).isRecycled())) {
				behaviorIconCache.get(key).recycle();
			}
		}
		behaviorIconCache.clear();
		behaviorIconCache = null;
		deleteBehaviorDialog = null;
		starNumWindow = null;
		rl_starSum = null;
		iv_behaviour = null;
		iv_question = null;
		iv_dlt = null;
		tv_starSum = null;
		tv_ss = null;
		ll_et = null;
		llayout_superReward = null;
		et_behName = null;
		et_remark = null;
		et_content = null;
		cb_superReward = null;

		// A screen opened again before this one's onDestroy has set behaviorBean for itself.
		if (current == this) {
			behaviorBean = null;
			current = null;
		}
		editBehaviorBean = null;
		// Clearing empties the map; getSystemBehaviourNames assigns a new map and never reads this
		// field, so a loader still running is unaffected.
		systemBehaviourNameMap.clear();
		systemBehaviourNameMap = null;
		rhpyLayout = null;

		System.gc();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e(getClass().getSimpleName(), "===========>>onDestroy");

		MyAppliction.getInstance().removeActivity(this);
		if (loadBehaviorTask != null) {
			// Passing false does not interrupt a running doInBackground, but the cancellation
			// stops onPostExecute from filling views that are released just below.
			loadBehaviorTask.cancel(false);
		}
		recycleMemoryCache();
	}
}
