/*
 * Shows one honor a child has earned. The behavior bean and child name from the intent give the
 * title and an HTML message with the days since the behavior and the cup count, next to an
 * animated cup GIF sized from the screen width. Five share buttons use one click listener, which
 * builds the share image and its thumbnail on the first click and reuses them for each target. One
 * touch listener dims a button's background while it is pressed. onDestroy stops the GIF and
 * recycles the share bitmap.
 */
package air.com.bobi.kidstar.activity;

import air.com.bobi.kidstar.MyAppliction;
import air.com.bobi.kidstar.bean.BehaviorBean;
import air.com.bobi.kidstar.controller.utils.ShareUtil;
import air.com.bobi.kidstar.tools.BitmapSizeHelper;
import air.com.bobi.kidstar.tools.Tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.ant.liao.GifView;
import com.bobi.kidstar.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.sql.Timestamp;

/**
 * 荣耀详情
 */
public class HonorDetailsActivity extends BaseActivity {
	private BehaviorBean behaviorBean;
	private String childName;
	private GifView iv_cup;
	private Bitmap shareBitmap;
	private byte[] thumbData;
	private String rewardsContent;
	
	private IWXAPI api;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.honor_details);
		MyAppliction.getInstance().addActivity(HonorDetailsActivity.this);
		ShareSDK.initSDK(HonorDetailsActivity.this);
		initLayout();
	}
	
	@Override
	public void initTitleLayout() {
		super.initTitleLayout();
		
		// The extras are read here, so initTitleLayout must run before the rest of initLayout uses
		// behaviorBean and childName.
		behaviorBean = (BehaviorBean)getIntent().getSerializableExtra("behavior");
		childName = getIntent().getStringExtra("childName");
		
		TextView tv_title = (TextView) findViewById(R.id.tv_top_title);
		TextView tv_save = (TextView) findViewById(R.id.tv_title_save);
		ImageView iv_setting = (ImageView) findViewById(R.id.iv_setting);
		
		tv_save.setVisibility(View.GONE);
		iv_setting.setVisibility(View.GONE);
		
		tv_title.setText(behaviorBean.behName);
	}
	public void initLayout(){
		super.initLayout();
		initTitleLayout();
		
		api = WXAPIFactory.createWXAPI(HonorDetailsActivity.this,
				"YOUR_WECHAT_APP_ID", true);
		api.registerApp("YOUR_WECHAT_APP_ID");
		
		TextView tv_msg = (TextView) findViewById(R.id.tv_msg);
		iv_cup = (GifView) findViewById(R.id.iv_cup);
		
		ImageButton ib_weixin = (ImageButton) findViewById(R.id.ib_weixin);
		ImageButton ib_pengyouquan = (ImageButton) findViewById(R.id.ib_pengyouquan);
		ImageButton ib_qq = (ImageButton) findViewById(R.id.ib_qq);
		ImageButton ib_kongjian = (ImageButton) findViewById(R.id.ib_kongjian);
		ImageButton ib_weibo = (ImageButton) findViewById(R.id.ib_weibo);
		
		View.OnClickListener myClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 首次点击时生成分享图片和缩略图
				if(shareBitmap == null){
					Bitmap originalBitmap = BitmapFactory.decodeResource(getResources(),
							Tools.getCupIcon(behaviorBean.cupname, Tools.CupIcon.share));
					shareBitmap = ShareUtil.getShareBitmap(HonorDetailsActivity.this, Html.fromHtml(rewardsContent), originalBitmap);
					// Only shareBitmap is kept, so the decoded source is recycled at once.
					originalBitmap.recycle();
				
					thumbData = BitmapSizeHelper.bmpToByteArray(
							BitmapSizeHelper.createScaledBitmap(shareBitmap, 80, 120, BitmapSizeHelper.ScalingLogic.FIT), true);
				}
				
				switch (v.getId()) {
				case R.id.ib_weixin:// 微信
					// The WeChat and Moments calls differ only in the 0 here and the 1 below.
					ShareUtil.wechatShare(HonorDetailsActivity.this, api, 0, rewardsContent,
							shareBitmap, thumbData, false);
					break;
				case R.id.ib_pengyouquan:// 朋友圈
					ShareUtil.wechatShare(HonorDetailsActivity.this, api, 1, rewardsContent,
							shareBitmap, thumbData, false);
					break;
				case R.id.ib_qq:
					ShareUtil.qqShare(HonorDetailsActivity.this, api, shareBitmap, false);
					break;
				case R.id.ib_kongjian:// QQ空间
					ShareUtil.qzoneShare(HonorDetailsActivity.this, api, shareBitmap, false);
					break;
				case R.id.ib_weibo:
					ShareUtil.sinaWeiboShare(HonorDetailsActivity.this, api, rewardsContent,
							shareBitmap, false);
					break;
				default:
					break;
				}
			}
		};
		ib_weixin.setOnClickListener(myClickListener);
		ib_pengyouquan.setOnClickListener(myClickListener);
		ib_qq.setOnClickListener(myClickListener);
		ib_kongjian.setOnClickListener(myClickListener);
		ib_weibo.setOnClickListener(myClickListener);

		// 设置背景图点击变色
		View.OnTouchListener btnOnTouchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// 130 out of 255 leaves the background about half opaque while pressed.
					v.getBackground().setAlpha(130);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_OUTSIDE:
					
					v.getBackground().setAlpha(255); // 去变灰
					break;
				default:
					break;
				}
				// Returning false lets the button's own click handling run as well.
				return false;
			}
		};
		ib_weixin.setOnTouchListener(btnOnTouchListener);
		ib_pengyouquan.setOnTouchListener(btnOnTouchListener);
		ib_qq.setOnTouchListener(btnOnTouchListener);
		ib_kongjian.setOnTouchListener(btnOnTouchListener);
		ib_weibo.setOnTouchListener(btnOnTouchListener);
		
		// Timestamp.valueOf needs the yyyy-mm-dd hh:mm:ss[.f] form and throws
		// IllegalArgumentException otherwise.
		long time1 = Timestamp.valueOf(behaviorBean.time).getTime();
		
		// Integer division drops the remainder: 36 hours gives 1 day, and 20 hours gives 0, which
		// the check below raises to 1, as it does any negative result.
		int days = Long.valueOf((System.currentTimeMillis() - time1) / (1000 * 60 * 60 * 24)).intValue();
		System.out.println("2个日期之间相差：" + days + "天。");
		if(1 > days){
			days = 1;
		}
		// A missing or 0 extra is shown as 1 cup. The else branch reads the same value again.
		long cupNum = getIntent().getLongExtra("cupNum", 0);
		if(cupNum == 0){
			cupNum = 1;
		}else{
			cupNum = getIntent().getLongExtra("cupNum", 0);
		}
		Log.e(getClass().getSimpleName(), "================================================="
				+ getIntent().getLongExtra("cupNum", 100000));
		// Only the name, the day count, the cup name and the count are coloured. The same string
		// later goes to the share image and the share calls.
		rewardsContent = " <font color='#47C9F1'>"
				+ childName
				+ "</font>小朋友累计了"
				+ behaviorBean.behName
				+ "行为 <font color='#47C9F1'>"
				+ days
				+ "</font>天<br/>获得了<font color='#47C9F1'>"
				+ behaviorBean.cupname + "</font> 奖杯  <font color='#47C9F1'>"
				+ cupNum + "</font>个";

		tv_msg.setText(Html.fromHtml(rewardsContent));

		// On a screen 1080 px wide, w is 810 and the height is (int)(810 * 1.16) = 939.
		int w = getResources().getDisplayMetrics().widthPixels * 3 / 4;
		iv_cup.setShowDimension(w, (int) (w * 1.16));

		iv_cup.setGifImage(Tools.getCupIcon(behaviorBean.cupname,
				Tools.CupIcon.Big));
		iv_cup.setGifImageType(GifView.GifImageType.WAIT_FINISH);

		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.scale_enlarge);
		// The animation is attached to the view and then started straight away.
		iv_cup.setAnimation(animation);
		iv_cup.startAnimation(animation);
	}
	 
 	protected void onStart() {
	    super.onStart();
	}

	public void onResume() {
	    super.onResume();
	    MobclickAgent.onResume(this);
	}

	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	}

	public void onTitleLeft(View v){
		finish();
		overridePendingTransition(R.anim.activity_left_in, R.anim.activity_right_out);
	}
	
	protected void onStop() {
	    super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyAppliction.getInstance().removeActivity(HonorDetailsActivity.this);
		recycleMemoryCache();
	}	
	
	/**
	 * The GIF is stopped before its reference is dropped, and shareBitmap is recycled only if a
	 * click ever built it.
	 */
	public void recycleMemoryCache(){
		super.recycleMemoryCache();
		if(iv_cup != null){
			iv_cup.stop();
		}
		iv_cup = null;
		behaviorBean = null;
		childName = null;
		rewardsContent = null;
		if(shareBitmap != null){
			shareBitmap.recycle();
			shareBitmap = null;
		}
		api = null;
		thumbData = null;
		System.gc();
	}
}
