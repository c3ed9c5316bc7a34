/*
 * Lists a child's rewards as selectable cups in a grid and redeems the checked ones with the text
 * typed in the box. Rewards are reloaded from DbManager on every onResume, which also rebinds
 * views and listeners. The adapter's completion callback recolours the confirm button by whether
 * any visible cup is checked. On confirm, each checked cup is updated in the database with a free
 * cid and the box text. If at least one update succeeds, the history screen opens, and the
 * "childId" intent extra is passed on to it.
 */
package air.com.bobi.kidstar.activity;

import air.com.bobi.kidstar.adapter.CupAdapter;
import air.com.bobi.kidstar.bean.RewardBean;
import air.com.bobi.kidstar.db.DbManager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.bobi.kidstar.R;

import java.util.Arrays;
import java.util.List;

public class JianBeiActivity extends Activity{

    TextView tv_title;
    TextView tv_title_save;
    GridView jiangbei_gridview;
    EditText et_box;
    Button btn_ok;
    DbManager dbManager;
    Context context=this;
    String TAG="JianBeiActivity";
    private SparseArray<RewardBean> rewardBeans;
	/**
	 * Screen width in pixels; the empty-input dialog is made 90% of it wide.
	 */
	private float screenWith;
	/**
	 * Display density factor; the empty-input dialog is 180 times this many pixels tall.
	 */
	private float density;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.jiangbei);
        dbManager=DbManager.getInstance();
        DisplayMetrics metric = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(metric); 
		screenWith = metric.widthPixels;  // 屏幕宽度（像素） 
		density = metric.density;  // 屏幕密度（0.75 / 1.0 / 1.5） 
	}
	@Override
	protected void onResume() {
		super.onResume();
		initialize();
	}
	
	/**
	 * Runs from onResume, so coming back from the history screen re-queries the rewards and builds
	 * a new adapter over the fresh data.
	 */
	public void initialize(){
		tv_title_save=(TextView) findViewById(R.id.tv_title_save);
		tv_title=(TextView) findViewById(R.id.tv_top_title);
		View v = findViewById(R.id.iv_setting);
		v.setVisibility(View.GONE);
		tv_title.setText("奖杯");
		tv_title_save.setText("历史奖杯");
		
		tv_title_save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				toHistory();
				
			}
		});
		
		jiangbei_gridview=(GridView) findViewById(R.id.jiangbei_gridview);
		et_box=(EditText) findViewById(R.id.et_box);
	    btn_ok=(Button) findViewById(R.id.btn_ok);
	    
	    btn_ok.setBackgroundResource(R.drawable.input_box);
	    
		// The result is later read with grid adapter positions as keys, both here and in the
		// confirm handler.
		rewardBeans=dbManager.queryReward2(getIntent().getStringExtra("childId"), "0");
		Log.i(TAG, "rewardBeans.size:"+rewardBeans.size());
		// With no rewards the hint is shown and the confirm button is greyed out. Tapping it then
		// does nothing because the grid has no checked cups. With rewards the hint is hidden.
		if(rewardBeans.size()==0){
			 ((TextView)findViewById(R.id.tv_tishi)).setVisibility(View.VISIBLE);
			 btn_ok.setBackgroundColor(Color.GRAY);
		}else{
			 ((TextView)findViewById(R.id.tv_tishi)).setVisibility(View.GONE);
		}
		final CupAdapter adapter=new CupAdapter(rewardBeans,context);
		adapter.setOnCompleteListener(new CupAdapter.OnCompleteListener() {
			
			@Override
			public void onComplete() {
				boolean isSelect=false;
				// Only children currently laid out in the grid are inspected, so a checked cup
				// scrolled out of view does not count.
				for(int i=0;i<jiangbei_gridview.getChildCount();i++){
					CompoundButton tb_cup=(CompoundButton) jiangbei_gridview.getChildAt(i).findViewById(R.id.tb_cup);
					if(tb_cup.isChecked()){
						isSelect=true;
						break;
					}
				}
				if(isSelect){
					btn_ok.setBackgroundResource(R.drawable.login_button);
				}else{
					btn_ok.setBackgroundResource(R.drawable.input_box);
				}
			}
		});
		jiangbei_gridview.setAdapter(adapter);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//用一个标志位标志是否有兑换成功
				int cid=getCid();
				boolean flag=false;
				// Keeps the empty-text dialog to one showing per tap, even when several cups are
				// checked.
				boolean showEmptyDialogFlag=true; //空输入提示框只弹出一次
				for(int i=0;i<jiangbei_gridview.getChildCount();i++){
					CompoundButton tb_cup=(CompoundButton) jiangbei_gridview.getChildAt(i).findViewById(R.id.tb_cup);
					if(tb_cup.isChecked()){
						if(!TextUtils.isEmpty(et_box.getText())){
						// Grid children are only the visible rows, so the child index is offset by
						// the first visible position to reach the adapter position and reward key;
						// e.g. first visible 6 and child 2 give key 8.
						boolean updateReward = dbManager.updateReward(""+cid,""+rewardBeans.get(jiangbei_gridview.getFirstVisiblePosition()+i).id,et_box.getText().toString());
						if(updateReward){
							flag=true;
						}else{
							Toast.makeText(context, "没兑换成功！！", Toast.LENGTH_SHORT).show();
						}
					}else{
						if(showEmptyDialogFlag){
						final AlertDialog dlg = new AlertDialog.Builder(JianBeiActivity.this).create();
						dlg.setCanceledOnTouchOutside(false);
		                WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
		                dlg.onWindowAttributesChanged(lp);
		                lp.x = 0;
		                lp.y = 0;
		               
		                LayoutInflater inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		                final View note_view = inflater.inflate(R.layout.note_dialog, null);
		                TextPaint tp = ((TextView) note_view.findViewById(R.id.note_dialog_textview)).getPaint();
		                tp.setFakeBoldText(true); // 设置加粗
		                Button note_Button = (Button)note_view.findViewById(R.id.note_dialog_button);
						note_Button.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dlg.dismiss();
							}
						});
		        	   
		        	    
		        	    	dlg.show();
			                // The custom view replaces the dialog content after show. For a
			                // 1080-pixel-wide screen at density 3.0, it is sized 972 by 540
			                // pixels.
			                dlg.getWindow().setContentView(note_view, new FrameLayout.LayoutParams(
			                        (int) (screenWith * 0.9), (int) (180 * density)));
			                showEmptyDialogFlag=false;
						}
					}
						
				}
				}
				// The history screen opens only if at least one reward update succeeded; total
				// failure leaves the user here with the toast(s).
				if(flag){
					toHistory();
					
				}
			}

	
		});
	}
	
	
	
	
	
	
	private void toHistory() {
	
		Intent intent=new Intent();
		intent.setClass(getApplicationContext(), HistoryRecordActivity.class);
		// The history screen receives the same child id this screen was started with.
		intent.putExtra("childId", getIntent().getStringExtra("childId"));
		startActivity(intent);		
	}
	
	
	public void onTitleLeft(View v){
		finish();
		overridePendingTransition(R.anim.activity_left_in, R.anim.activity_right_out);
	}

	/**
	 * 获取未被占用的最小cid
	 */
	private int getCid() {
		// Returns the smallest positive integer not already in the cid list; e.g. [1, 2, 4] gives
		// 3, and an empty list gives 1.
		List<Integer>cids=dbManager.queryCid();
		Log.i(TAG, "所有num"+Arrays.toString(cids.toArray()));
		int num=1;
		while(cids.contains(num)){
			Log.i(TAG, "过程num:"+num);
			num=num+1;
		}
		Log.i(TAG, "结果num:"+num);
			return num;
	}
}
