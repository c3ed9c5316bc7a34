/*
 * Lists a child's rewards from the database in a grid of checkboxes, lets the user tick some and
 * type text, and writes the exchange back. onResume reloads the rewards for the "childId" intent
 * extra into a SparseArray that CupAdapter shares and draws. The adapter's completion callback
 * re-tints the OK button whenever any visible checkbox is ticked. On OK, each ticked reward is
 * updated with one freshly chosen cid and the typed text, and the history screen then opens for
 * the same child.
 */
package air.com.bobi.kidstar.activity;

import air.com.bobi.kidstar.MyAppliction;
import air.com.bobi.kidstar.adapter.CupAdapter;
import air.com.bobi.kidstar.bean.RewardBean;
import air.com.bobi.kidstar.controller.utils.PhoneUtil;
import air.com.bobi.kidstar.controller.utils.ToastUtil;
import air.com.bobi.kidstar.db.DbManager;
import air.com.bobi.kidstar.dialog.ExchangeCupContentDialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.bobi.kidstar.R;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * Cup兑换界面
 */

public class CupActivity extends BaseActivity {

	/**
	 * Holds keys 0 to n-1 in query order and is created in initLayout before the adapter, because
	 * the adapter keeps this same instance.
	 */
	private SparseArray<RewardBean> rewardBeans;

	/** CheckBox Grid */
	private GridView jiangbei_gridview;

	private EditText et_box;
	private ExchangeCupContentDialog eccDialog;
	private CupAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jiangbei);
		MyAppliction.getInstance().addActivity(this);

		initLayout();
	}

	@Override
	public void initTitleLayout() {
		super.initTitleLayout();
		TextView tv_title_save = (TextView) findViewById(R.id.tv_title_save);
		TextView tv_title = (TextView) findViewById(R.id.tv_top_title);
		findViewById(R.id.iv_setting).setVisibility(View.GONE);
		tv_title.setText(getString(R.string.title_cupconvert));

		tv_title_save.setText(getString(R.string.cupconvert_btn_historycup));
		tv_title_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				toHistory();
			}
		});
	}

	@Override
	public void initLayout() {
		super.initLayout();
		initTitleLayout();

		rewardBeans = new SparseArray<RewardBean>();
		jiangbei_gridview = (GridView) findViewById(R.id.jiangbei_gridview);
		et_box = (EditText) findViewById(R.id.et_box);

		Button btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setBackgroundResource(R.drawable.input_box);
		// Because the adapter holds this SparseArray itself, refreshData changes what it shows by
		// clearing and appending, with no new adapter.
		adapter = new CupAdapter(rewardBeans, CupActivity.this);
		adapter.setOnCompleteListener(new CupAdapter.OnCompleteListener() {
			@Override
			public void onComplete() {
				boolean isSelect = false;
				// Only the grid's current child views are scanned, so a tick on a row scrolled out
				// of view does not count here.
				for (int i = 0; i < jiangbei_gridview.getChildCount(); i++) {
					CheckBox tb_cup = (CheckBox) jiangbei_gridview
							.getChildAt(i).findViewById(R.id.tb_cup);
					if (tb_cup.isChecked()) {
						isSelect = true;
						break;
					}
				}
				if (isSelect) {
					((Button) findViewById(R.id.btn_ok))
							.setBackgroundResource(R.drawable.login_button);
				} else {
					((Button) findViewById(R.id.btn_ok))
							.setBackgroundResource(R.drawable.input_box);
				}
			}
		});
		jiangbei_gridview.setAdapter(adapter);
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btn_ok();
			}
		});

		eccDialog = new ExchangeCupContentDialog(CupActivity.this);

	}

	/** OK按钮处理 */
	private void btn_ok() {
		// The cid is computed once per press, so every reward ticked in this press is updated with
		// the same cid.
		int cid = getCid();
		boolean flag = false;
		// With nothing ticked the press does nothing.
		if (getCheckCount() < 1) {
		} else {
			if (!TextUtils.isEmpty(et_box.getText())) {
				String msg = et_box.getText().toString();
				// Grid child i shows adapter position first visible + i, the key into rewardBeans,
				// which refreshData fills with keys 0 to n-1 in query order.
				for (int i = 0; i < jiangbei_gridview.getChildCount(); i++) {
					CheckBox tb_cup = (CheckBox) jiangbei_gridview
							.getChildAt(i).findViewById(R.id.tb_cup);
					if (tb_cup.isChecked()) {
						if (DbManager.getInstance().updateReward(cid + "",
								rewardBeans.get(jiangbei_gridview.getFirstVisiblePosition() + i).id + "", msg)) {
							flag = true;
						} else {
							ToastUtil
									.showMsg(getString(R.string.cupconvert_convert_fail));
						}
					}
				}
				// flag is true if at least one update succeeded. Each failed update has already
				// shown its own toast. After any success the visible boxes are cleared and history
				// opens.
				if (flag) {
					for (int i = 0; i < jiangbei_gridview.getChildCount(); i++) {
						((CheckBox) jiangbei_gridview.getChildAt(i)
								.findViewById(R.id.tb_cup)).setChecked(false);
					}
					toHistory();
				}
				// Returning here keeps the dialog from showing once text was entered.
				return;
			}
			// Reached only when at least one reward is ticked but the text box is empty.
			eccDialog.show();
		}
	}

	/** 获取所选的Cup个数 */
	private int getCheckCount() {
		int num = 0;
		for (int i = 0; i < jiangbei_gridview.getChildCount(); i++) {
			CheckBox tb_cup = (CheckBox) jiangbei_gridview.getChildAt(i)
					.findViewById(R.id.tb_cup);
			if (tb_cup.isChecked()) {
				num++;
			}
		}
		return num;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		refreshData();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void refreshData() {
		// The adapter is notified of the cleared array and notified again at the end, once the
		// array is filled.
		rewardBeans.clear();
		adapter.notifyDataSetChanged();
		List<RewardBean> list = DbManager.getInstance().queryReward(
				getIntent().getStringExtra("childId"), "0");
		for (int i = 0; i < list.size(); i++) {
			RewardBean reward = list.get(i);
			rewardBeans.append(i, reward);
		}
		list.clear();
		// An empty result shows the hint and greys the button; rewards hide the hint and, with
		// nothing checked, give the button its plain background again.
		if (rewardBeans.size() == 0) {
			((TextView) findViewById(R.id.tv_tishi)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_ok)).setBackgroundColor(Color.GRAY);
		} else {
			((TextView) findViewById(R.id.tv_tishi)).setVisibility(View.GONE);
			// This counts the checkboxes the grid shows before the final notify rebinds them.
			if (getCheckCount() < 1) {
				((Button) findViewById(R.id.btn_ok)).setBackgroundResource(R.drawable.input_box);
			}
		}
		adapter.notifyDataSetChanged();
	}

	/** Cup兑换历史记录Activity */
	private void toHistory() {
		// The same childId extra this screen got is passed on, so history shows the same child.
		Intent intent = new Intent(getApplicationContext(), HistoryRecordActivity.class);
		intent.putExtra("childId", getIntent().getStringExtra("childId"));
		startActivity(intent);
	}
	
	@Override
	public void onTitleLeft(View v) {
		super.onTitleLeft(v);
		// overridePendingTransition must follow finish so the exit uses these animations.
		finish();
		overridePendingTransition(R.anim.activity_left_in,R.anim.activity_right_out);
	}

	/* 获取CId */
	private int getCid() {
		// Returns the smallest positive integer missing from queryCid. For example, ids [1, 2, 4]
		// give 3, and an empty list gives 1.
		int cId = 1;
		List<Integer> ids = DbManager.getInstance().queryCid();
		while (ids.contains(cId)) {
			cId++;
		}
		ids.clear();
		ids = null;
		System.gc();
		return cId;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On a press, the keyboard is hidden when PhoneUtil.isShouldHideInput approves the focused
		// view and touch, and dispatch then runs normally.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (PhoneUtil.isShouldHideInput(v, ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		// Other actions go to the window first and fall back to onTouchEvent, as the default
		// dispatch does for non-down events.
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// recycleMemoryCache nulls the adapter, array, grid and dialog, so no method here may run
		// after onDestroy.
		MyAppliction.getInstance().removeActivity(this);
		recycleMemoryCache();
	}

	@Override
	public void recycleMemoryCache() {
		super.recycleMemoryCache();
		// The adapter must still be non-null here, so this method can run only once per activity.
		this.adapter.recycleImageCache();
		this.adapter = null;
		this.rewardBeans = null;
		this.jiangbei_gridview = null;
		this.et_box = null;
		this.eccDialog = null;
		System.gc();
	}

}
