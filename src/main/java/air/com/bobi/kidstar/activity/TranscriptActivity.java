/*
 * Shows a child's transcript. A background task fetches it for the childId intent extra, and the
 * result is parsed into one TranscriptBean per class type, keyed "1" to "3" in transcriptList.
 * Each of the three title radio buttons calls setSelected with its key, which rebinds the ability
 * list, today's lesson grid, the progress ring and the creativity count from that bean. The flags
 * hasTranscript1 to hasTranscript3 record which types the server actually sent, and they decide
 * whether R.id.ll is shown. Tapping a list row maps the ability name to a key for
 * CompetenceDetailsActivity, and onDestroy recycles the child's head bitmap.
 */
package air.com.bobi.kidstar.activity;

import air.com.bobi.kidstar.MyAppliction;
import air.com.bobi.kidstar.adapter.GvTranscriptAdapter;
import air.com.bobi.kidstar.adapter.LvTranscriptAdapter;
import air.com.bobi.kidstar.bean.ChildBean;
import air.com.bobi.kidstar.bean.Info;
import air.com.bobi.kidstar.bean.TranscriptBean;
import air.com.bobi.kidstar.controller.dao.ChildDao;
import air.com.bobi.kidstar.controller.utils.StringUtil;
import air.com.bobi.kidstar.controller.utils.ToastUtil;
import air.com.bobi.kidstar.db.DbManager;
import air.com.bobi.kidstar.model.RequestResult;
import air.com.bobi.kidstar.tools.ShowDialogUtil;
import air.com.bobi.kidstar.view.RoundProgressBar;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bobi.kidstar.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 成绩单界面
 */
public class TranscriptActivity extends BaseActivity {

	private TextView study_date, empty_gridview, chuangyi_num, emptyListView, empty_progress, chuangyi_empty;
	private ListView studyList;
	private GridView studyListToday;
	private boolean hasTranscript1, hasTranscript2, hasTranscript3;// 对应班级类型是否有服务器返回的成绩
	/**
	 * Decoded from the child's icon file in initTitleLayout; this activity owns it and releases it
	 * in recycleMemoryCache.
	 */
	private Bitmap headBitmap = null;
	private RoundProgressBar mRoundProgressBar;
	private String[] names = null;// 需要显示的数组
	/**
	 * Server timestamp taken from the response's "time" field; setSelected passes it to
	 * formatStudyDate to build the heading above today's grid.
	 */
	private String time;
	private List<Info> infosAll, info_today;// 总的智力 和今天的智力集合
	private Map<String, TranscriptBean> transcriptList;// 按班级类型存储的成绩单数据集合
	private LvTranscriptAdapter LvAdapter;// 显示所有能力正确率的adapter
	private GvTranscriptAdapter GvAdapter;// 显示今天所学课程的adapter

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transcript);// 设置界面
		MyAppliction.getInstance().addActivity(this);
		
		initLayout();
	}

	/**
	 * 重写该方法可方便替换掉title区域
	 */
	@Override
	public void initTitleLayout() {
		TextView title = (TextView) findViewById(R.id.tv_top_title);
		title.setText(getString(R.string.title_transcript));

		TextView save = (TextView) findViewById(R.id.tv_title_save);
		// The right-hand title text shows the nickname of the child named by the childId extra.
		save.setText(DbManager.getInstance().queryChildById(getIntent().getStringExtra("childId")).childNickname);

		ImageView setting = (ImageView) findViewById(R.id.iv_setting);
		String childId = getIntent().getStringExtra("childId");
		ChildBean bean = DbManager.getInstance().queryChildById(childId);
		// The icon is decoded only when a path is stored and the file exists; otherwise, or if
		// decoding yields null, the default drawable below is used.
		if (!StringUtil.isEmpty(bean.child_icon) && new File(bean.child_icon).exists()) {
			headBitmap = BitmapFactory.decodeFile(bean.child_icon);
		}

		if (headBitmap == null || headBitmap.isRecycled()) {
			setting.setImageDrawable(getResources().getDrawable(R.drawable.data_particulars));
		} else {
			setting.setImageBitmap(headBitmap);
		}

		((RadioButton) findViewById(R.id.rb_1)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean check) {
				// All three tab listeners follow the same steps: R.id.ll is visible only when the
				// server sent no transcript for that class type, the matching bean is bound
				// through setSelected, and the checked tab's text turns white while an unchecked
				// one turns black.
				if (check) {
					if (!hasTranscript1) {
						findViewById(R.id.ll).setVisibility(View.VISIBLE);
					} else {
						findViewById(R.id.ll).setVisibility(View.GONE);
					}
					setSelected("1");
					((RadioButton) findViewById(R.id.rb_1)).setTextColor(Color.WHITE);
				} else {
					((RadioButton) findViewById(R.id.rb_1)).setTextColor(Color.BLACK);
				}
			}
		});
		((RadioButton) findViewById(R.id.rb_2)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean check) {
				if (check) {
					if (!hasTranscript2) {
						findViewById(R.id.ll).setVisibility(View.VISIBLE);
					} else {
						findViewById(R.id.ll).setVisibility(View.GONE);
					}
					setSelected("2");
					((RadioButton) findViewById(R.id.rb_2)).setTextColor(Color.WHITE);
				} else {
					((RadioButton) findViewById(R.id.rb_2)).setTextColor(Color.BLACK);
				}

			}
		});
		((RadioButton) findViewById(R.id.rb_3)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean check) {
				if (check) {
					if (!hasTranscript3) {
						findViewById(R.id.ll).setVisibility(View.VISIBLE);
					} else {
						findViewById(R.id.ll).setVisibility(View.GONE);
					}
					((RadioButton) findViewById(R.id.rb_3)).setTextColor(Color.WHITE);
					setSelected("3");
				} else {
					((RadioButton) findViewById(R.id.rb_3)).setTextColor(Color.BLACK);
				}
			}
		});
	}

	/**
	 * 初始化控件 设置component 启动异步任务，加载成绩单数据
	 */
	@Override
	public void initLayout() {
		initTitleLayout();// 初始化标题栏
		// 1. 获取控件 及设置相应事件监听
		chuangyi_num = (TextView) findViewById(R.id.tv_chuangyi_num);
		studyList = (ListView) findViewById(R.id.list);
		studyListToday = (GridView) findViewById(R.id.gv_list);
		study_date = (TextView) findViewById(R.id.study_time);
		// 没有学习过
		empty_gridview = (TextView) findViewById(R.id.empty_gridView);
		empty_progress = (TextView) findViewById(R.id.tv_progress_empty);
		chuangyi_empty = (TextView) findViewById(R.id.tv_chuangyi_empty);
		empty_gridview.setText("还没有进行学习");
		emptyListView = (TextView) findViewById(R.id.empty_listView);
		emptyListView.setText("还没有进行学习");

		// 2. 初始化当前进度
		mRoundProgressBar = (RoundProgressBar) findViewById(R.id.roundProgressBar1);

		// Row positions index infosAll, which setSelected points at the list of whichever tab is
		// on show.
		studyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				toCompetenceDetailsActivity(position);
			}
		});

		// 3. 设置button的点击事件
		findViewById(R.id.btn_bind).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 判断是否已登录，若已登录，则转到选择绑定方式的页面
				// the child whose transcript this is, not necessarily the one chosen in the drawer
				ChildBean child = DbManager.getInstance().queryChildById(getIntent().getStringExtra("childId"));
				// Nothing happens if no stored child matches the id from the intent.
				if (child != null) {
					Intent intent = new Intent(TranscriptActivity.this, ChooseBoundWayActivity.class);
					intent.putExtra("child", child);
					startActivity(intent);
				}
			}
		});

		findViewById(R.id.rl_chuangyi).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The creativity row opens the details screen with a fixed key instead of going
				// through the name mapping used for list rows.
				startActivity(new Intent(TranscriptActivity.this, CompetenceDetailsActivity.class).putExtra(
						"competence", "chuangyi"));
			}
		});

		// 4. 初始化集合
		names = getResources().getStringArray(R.array.competences);
		// names and the map must be ready before the task's result arrives, since onPostExecute
		// and getDefTranscriptBean read both.
		transcriptList = new HashMap<String, TranscriptBean>();

		// 5. 启动异步任务
		new LoadDataAsyncTask().execute(getIntent().getStringExtra("childId"));
	}

	/**
	 * Maps the ability name at the tapped row to the key CompetenceDetailsActivity expects. The
	 * memory variants share keys with the plain abilities (听觉记忆 gives tingjue, 视觉记忆 gives shijue),
	 * and an unknown name leaves the key empty, so nothing opens.
	 */
	private void toCompetenceDetailsActivity(int position) {
		String competence = "";
		String name = infosAll.get(position).name;
		switch (name) {
		case "听觉":
			competence = "tingjue";
			break;
		case "图形":
			competence = "tuxing";
			break;
		case "常识":
			competence = "changshi";
			break;
		case "数理":
			competence = "shuli";
			break;
		case "比较":
			competence = "bijiao";
			break;
		case "空间":
			competence = "kongjian";
			break;
		case "规则":
			competence = "guize";
			break;
		case "视觉":
			competence = "shijue";
			break;
		case "语言":
			competence = "yuyan";
			break;
		case "辨别":
			competence = "bianbie";
			break;
		case "逻辑":
			competence = "luoji";
			break;
		case "听觉记忆":
			competence = "tingjue";
			break;
		case "视觉记忆":
			competence = "shijue";
			break;
		default:
			break;
		}
		if (!StringUtil.isEmpty(competence)) {
			Intent intent = new Intent(TranscriptActivity.this, CompetenceDetailsActivity.class);
			intent.putExtra("competence", competence);
			startActivity(intent);
		}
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
	 * 类描述：异步加载数据并处理
	 */
	private class LoadDataAsyncTask extends AsyncTask<String, String, RequestResult> {

		private AlertDialog dlg;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A modal progress dialog covers the screen until closeDialog runs, either after the
			// result arrives or on cancellation.
			dlg = ShowDialogUtil.getShowDialog(TranscriptActivity.this, R.layout.dialog_progressbar, 0, 0, false);
		}

		@Override
		protected RequestResult doInBackground(String... params) {
			// The child id is the only parameter, and the request runs off the main thread.
			return new ChildDao().getTranscript(params[0]);
		}

		@Override
		protected void onPostExecute(RequestResult _result) {
			super.onPostExecute(_result);
			closeDialog();

			// Any code other than "200" shows the response data as a toast and leaves the views
			// untouched.
			if (!"200".equals(_result.getCode())) {
				ToastUtil.showMsg(_result.getData());
			} else {
				try {
					JSONObject json = new JSONObject(_result.getData());
					time = json.getString("time");

					// msg "fail" means there is no transcript: every ability from names is listed
					// with value -1 (adapter mode 0), and the creativity and today areas show
					// their empty views. A msg that is neither "fail" nor "success" changes
					// nothing.
					if (json.getString("msg").equalsIgnoreCase("fail")) {

						studyList.setEmptyView(emptyListView);
						studyListToday.setEmptyView(empty_gridview);
						chuangyi_empty.setVisibility(View.VISIBLE);
						empty_gridview.setVisibility(View.VISIBLE);
						studyListToday.setVisibility(View.GONE);

						chuangyi_num.setVisibility(View.GONE);
						study_date.setVisibility(View.GONE);

						infosAll = new LinkedList<Info>();
						// 设置智力显示顺序
						for (int i = 0; i < names.length; i++) {
							infosAll.add(new Info().setName(names[i]).setValue(-1));
						}

						LvAdapter = new LvTranscriptAdapter(TranscriptActivity.this, infosAll, 0);
						studyList.setAdapter(LvAdapter);

						ToastUtil.showMsg(getString(R.string.transcript_nothastheuser_bythephone));

					} else if (json.getString("msg").equalsIgnoreCase("success")) {

						JSONArray array = json.getJSONObject("data").getJSONArray("info");

						// 先为三种班级类型放入默认成绩单
						transcriptList.put("1", getDefTranscriptBean().setType("1"));
						transcriptList.put("2", getDefTranscriptBean().setType("2"));
						transcriptList.put("3", getDefTranscriptBean().setType("3"));

						JSONObject itemObject;

						for (int i = 0; i < array.length(); i++) {
							itemObject = array.getJSONObject(i);

							TranscriptBean transcriptBean = new TranscriptBean();
							transcriptBean.setAccount(itemObject.getString("account"));// 账户
							transcriptBean.setType(itemObject.getString("classtype"));// 班级类型
							// These fields serve as scratch lists for each entry; setSelected
							// reassigns them from the chosen bean afterwards.
							infosAll = new LinkedList<Info>();
							info_today = new LinkedList<Info>();
							// A null score yields progress 0, an empty today list and every
							// ability at -1, which setSelected treats as not studied.
							if (!itemObject.isNull("score")) {
								transcriptBean.setProgress(itemObject.getJSONObject("score").getInt("progress"));

								JSONArray todayArray = itemObject.getJSONObject("score").getJSONArray("info_today");
								JSONArray allArray = itemObject.getJSONObject("score").getJSONArray("info_all");
								int j;
								for (j = 0; j < todayArray.length(); j++) {
									Info info = new Info();
									info.name = todayArray.getJSONObject(j).getString("name");
									info.value = todayArray.getJSONObject(j).getInt("value");
									info_today.add(info);
								}

								for (j = 0; j < allArray.length(); j++) {
									// The 创意 entry is kept apart as the bean's idea, shown as a
									// count, so it never appears in the ability list.
									if (!allArray.getJSONObject(j).getString("name").equals("创意")) {
										Info info = new Info();
										info.name = allArray.getJSONObject(j).getString("name");
										info.value = allArray.getJSONObject(j).getInt("value");
										infosAll.add(info);
									} else {
										transcriptBean.setIdea(new Info().setValue(allArray.getJSONObject(j).getInt(
												"value")));
									}
								}
								// 将infosAll降序
								Comparator<Info> comp = new Comparator<Info>() {

									@Override
									public int compare(Info info1, Info info2) {
										int i = 0;
										if (info1.value < info2.value) {
											i = 1;
										} else if (info1.value == info2.value) {
											i = 0;
										} else if (info1.value > info2.value) {
											i = -1;
										}
										return i;
									}

								};
								Collections.sort(infosAll, comp);
							} else {
								transcriptBean.setProgress(0);
								// 若没有智力即全部输出-1
								for (int j = 0; j < names.length; j++) {
									infosAll.add(new Info().setName(names[j]).setValue(-1));
								}
							}
							transcriptBean.setInfo_today(info_today);
							transcriptBean.setInfo_all(infosAll);

							// Only types 1 to 3 set a flag; any other classtype is stored in the
							// map, but no tab selects it. A repeated classtype overwrites the
							// earlier bean.
							if ("1".equals(transcriptBean.getType())) {
								hasTranscript1 = true;
							} else if ("2".equals(transcriptBean.getType())) {
								hasTranscript2 = true;
							} else if ("3".equals(transcriptBean.getType())) {
								hasTranscript3 = true;
							}

							transcriptList.put(transcriptBean.getType(), transcriptBean);
						}
						// Tab 1 is shown first, so R.id.ll follows hasTranscript1 the same way the rb_1
						// listener does.
						setSelected("1");// 选择从那个开始显示
						if (!hasTranscript1) {
							findViewById(R.id.ll).setVisibility(View.VISIBLE);
						} else {
							findViewById(R.id.ll).setVisibility(View.GONE);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showMsg(getString(R.string.common_json_exception));
				}
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			closeDialog();
		}

		private void closeDialog() {
			// Checking isShowing and then nulling dlg lets this run from both onPostExecute and
			// onCancelled without dismissing twice.
			if (dlg != null && dlg.isShowing()) {
				dlg.dismiss();
			}
			dlg = null;
		}
	}

	// 设置title的RadioButton点击事件
	private void setSelected(String index) {
		// An unknown key leaves every view as it is.
		if (transcriptList.get(index) != null) {
			infosAll = transcriptList.get(index).getInfo_all();// 访问总的智力
			info_today = transcriptList.get(index).getInfo_today();// 访问今天的智力

			// A value of -1 on the first ability marks a score-less bean, so this needs a
			// non-empty infosAll. Default beans use 0 instead, so a class type the server omitted
			// shows in mode 1 with "0次" creativity.
			if (infosAll.get(0).value == -1) {
				LvAdapter = new LvTranscriptAdapter(TranscriptActivity.this, infosAll, 0);
				chuangyi_empty.setVisibility(View.VISIBLE);
				chuangyi_num.setText("");
			} else {
				chuangyi_empty.setVisibility(View.GONE);
				chuangyi_num.setText(transcriptList.get(index).getIdea().value + "次");
				LvAdapter = new LvTranscriptAdapter(TranscriptActivity.this, infosAll, 1);
			}
			// Default beans carry a today list with every name at 0, so their grid and heading are
			// shown too; only a server entry with an empty info_today hides them.
			if (info_today.size() > 0) {
				empty_gridview.setVisibility(View.GONE);
				studyListToday.setVisibility(View.VISIBLE);
				findViewById(R.id.layout_pp).setVisibility(View.VISIBLE);
				// The heading joins the formatted date with the number of today entries, so three
				// entries read "…学习了3课…".
				study_date.setText(formatStudyDate(time) + "学习了" + info_today.size() + "课，各智力正确率如下：");
				GvAdapter = new GvTranscriptAdapter(TranscriptActivity.this, info_today);
				studyListToday.setAdapter(GvAdapter);
			} else {
				empty_gridview.setVisibility(View.VISIBLE);
				studyListToday.setVisibility(View.GONE);
				findViewById(R.id.layout_pp).setVisibility(View.GONE);
			}
			// The same progress number drives both the text and the round bar; for example, 40
			// shows "40%".
			empty_progress.setText(transcriptList.get(index).getProgress() + "%");
			mRoundProgressBar.setProgress(transcriptList.get(index).getProgress());
			studyList.setAdapter(LvAdapter);
		}
	}

	// 设置学习时间
	private String formatStudyDate(String time) {

		// Expects the first space-separated token of time to be year-month-day with fields at
		// fixed offsets 0–4, 5–7 and 8–10. The month goes through parseInt, so "03" prints as 3,
		// while the day keeps its text, so "05" stays "05".
		String[] result = time.split(" ");
		String time1 = result[0];
		String year = time1.substring(0, 4);
		int month = Integer.parseInt(time1.substring(5, 7));
		String day = time1.substring(8, 10);
		String riqi = year + "年" + month + "月" + day + "日";
		return riqi;
	}

	public void empty() {
	}

	/**
	 * 重写该方法用于返回到上一个界面并关闭当前界面
	 */
	@Override
	public void onTitleLeft(View v) {
		// Finishes first, then applies the slide-out animation for the transition back.
		finish();
		overridePendingTransition(R.anim.activity_left_in, R.anim.activity_right_out);
	}

	/**
	 * Placeholder bean for a class type the server did not return: account "0", progress 0,
	 * creativity 0, and every ability in names at 0 in both the all and today lists.
	 */
	private TranscriptBean getDefTranscriptBean() {
		TranscriptBean transcriptBean = new TranscriptBean();
		// 默认账户为0
		transcriptBean.setAccount("0");
		transcriptBean.setIdea(new Info().setName("创意").setValue(0));
		transcriptBean.setProgress(0);

		List<Info> infosAll = new LinkedList<Info>();
		int j;
		for (j = 0; j < names.length; j++) {
			infosAll.add(new Info().setName(names[j]).setValue(0));
		}

		List<Info> info_today = new LinkedList<Info>();
		for (j = 0; j < names.length; j++) {
			info_today.add(new Info().setName(names[j]).setValue(0));
		}
		transcriptBean.setInfo_all(infosAll);
		transcriptBean.setInfo_today(info_today);
		return transcriptBean;
	}

	@Override
	public void recycleMemoryCache() {
		// Recycling frees the decoded pixels; nulling the reference makes a later call skip the
		// bitmap.
		if (headBitmap != null && !headBitmap.isRecycled()) {
			headBitmap.recycle();
		}
		headBitmap = null;
		System.gc();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyAppliction.getInstance().removeActivity(this);
		recycleMemoryCache();
	}
}
