/*
 * Shows one ability's detail page, where the key in the "competence" extra selects, in setting,
 * the title, picture, explanation and advantages text. initLayout must run before setting, because
 * setting writes into the views that initLayout looks up. Twelve keys are handled; any other key
 * leaves the views as the layout defines them.
 */
package air.com.bobi.kidstar.activity;

import air.com.bobi.kidstar.MyAppliction;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bobi.kidstar.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 简述 能力相关
 */
	
public class CompetenceDetailsActivity extends BaseActivity{

	/**
	 * Extra key that callers use to pass one of the twelve keys handled in setting.
	 */
	public final static String KEY_COMPETENCE = "competence";
	private TextView title,tv_comperence,tv_youshi;
	private ImageView iv_competence;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_compare);
		// Registered so that MyAppliction.closeActivity can finish it; onDestroy removes it again.
		MyAppliction.getInstance().addActivity(this);
		initLayout();
		// Called after initLayout, so the views that setting writes to are already bound.
		setting(getIntent().getStringExtra(KEY_COMPETENCE));
	}
	
	@Override
	public void initTitleLayout() {
		super.initTitleLayout();
		title = (TextView) findViewById(R.id.tv_top_title);
		TextView save = (TextView) findViewById(R.id.tv_title_save);
		ImageView setting = (ImageView) findViewById(R.id.iv_setting);
		save.setVisibility(View.GONE);
		setting.setVisibility(View.GONE);
	}
	
	@Override
	public void initLayout() {
		super.initLayout();
		initTitleLayout();
		iv_competence = (ImageView)findViewById(R.id.iv_jianjie);
		tv_comperence = (TextView)findViewById(R.id.tv_jiexi);
		tv_youshi = (TextView)findViewById(R.id.tv_youshi);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void setting(String value){
		// Each case sets the same four views from resources named after the key. For example,
		// "luoji" uses title_luoji, the luoji drawable, CompetenceDetails_luoji and luoji_youshi.
		// The picture resources for "tingjue" and "shijue" are named tingjuejiyi and shijuejiyi
		// instead. A null extra makes this switch throw NullPointerException.
		switch(value){
		case "bijiao":
			title.setText(R.string.title_bijiao);
			iv_competence.setImageResource(R.drawable.bijiao);
			tv_comperence.setText(R.string.CompetenceDetails_bijiao);
			tv_youshi.setText(R.string.bijiao_youshi);
			break;
		case "tingjue":
			title.setText(R.string.title_tingjue);
			iv_competence.setImageResource(R.drawable.tingjuejiyi);
			tv_comperence.setText(R.string.CompetenceDetails_tingjue);
			tv_youshi.setText(R.string.tingjue_youshi);
			break;
		case "shijue":
			title.setText(R.string.title_shijue);
			iv_competence.setImageResource(R.drawable.shijuejiyi);
			tv_comperence.setText(R.string.CompetenceDetails_shijue);
			tv_youshi.setText(R.string.shijue_youshi);
			break;
		case "tuxing":
			title.setText(R.string.title_tuxing);
			iv_competence.setImageResource(R.drawable.tuxing);
			tv_comperence.setText(R.string.CompetenceDetails_tuxing);
			tv_youshi.setText(R.string.tuxing_youshi);
			break;
		case "bianbie":
			title.setText(R.string.title_bianbie);
			iv_competence.setImageResource(R.drawable.bianbie);
			tv_comperence.setText(R.string.CompetenceDetails_bianbie);
			tv_youshi.setText(R.string.bianbie_youshi);
			break;
		case "guize":
			title.setText(R.string.title_guize);
			iv_competence.setImageResource(R.drawable.guize);
			tv_comperence.setText(R.string.CompetenceDetails_guize);
			tv_youshi.setText(R.string.guize_youshi);
			break;
		case "luoji":
			title.setText(R.string.title_luoji);
			iv_competence.setImageResource(R.drawable.luoji);
			tv_comperence.setText(R.string.CompetenceDetails_luoji);
			tv_youshi.setText(R.string.luoji_youshi);
			break;
		case "shuli":
			title.setText(R.string.title_shuli);
			iv_competence.setImageResource(R.drawable.shuli);
			tv_comperence.setText(R.string.CompetenceDetails_shuli);
			tv_youshi.setText(R.string.shuli_youshi);
			break;
		case "yuyan":
			title.setText(R.string.title_yuyan);
			iv_competence.setImageResource(R.drawable.yuyan);
			tv_comperence.setText(R.string.CompetenceDetails_yuyan);
			tv_youshi.setText(R.string.yuyan_youshi);
			break;
		case "kongjian":
			title.setText(R.string.title_kongjian);
			iv_competence.setImageResource(R.drawable.kongjian);
			tv_comperence.setText(R.string.CompetenceDetails_kongjian);
			tv_youshi.setText(R.string.kongjian_youshi);
			break;
		case "changshi":
			title.setText(R.string.title_changshi);
			iv_competence.setImageResource(R.drawable.changshi);
			tv_comperence.setText(R.string.CompetenceDetails_changshi);
			tv_youshi.setText(R.string.changshi_youshi);
			break;
		case "chuangyi":
			title.setText(R.string.title_chuangyi);
			iv_competence.setImageResource(R.drawable.chuangyi);
			tv_comperence.setText(R.string.CompetenceDetails_chuangyi);
			tv_youshi.setText(R.string.chuangyi_youshi);
			break;
		}
	}
	
	/**
	 * Closes with the reverse slide, left in and right out, as the other detail screens do.
	 */
	@Override
	public void onTitleLeft(View view) {
		super.onTitleLeft(view);
		finish();
		overridePendingTransition(R.anim.activity_left_in,
				R.anim.activity_right_out);
	}
	
	@Override
	public void recycleMemoryCache() {
		super.recycleMemoryCache();
		title=null;
		// Clears the drawable's callback, which points at the image view, before the views are let
		// go.
		if(iv_competence.getDrawable()!=null)
			iv_competence.getDrawable().setCallback(null);
		iv_competence=null;
		tv_comperence=null;
		tv_youshi=null;
		System.gc();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyAppliction.getInstance().removeActivity(this);
		// recycleMemoryCache nulls the views, so it runs last in onDestroy, where nothing after it
		// touches them.
		recycleMemoryCache();
	}
}
