/*
 * Shows an earned cup as an animated GIF with its description. It has buttons to share to WeChat
 * friends, WeChat Moments, QQ friends, Qzone and Weibo, to go to the honour wall, or to open the
 * current child's details. The caller sets rewardType, rewardsContent, rewardsImageId and resId
 * through setters and then calls show(). Each show fills the text and restarts the GIF and the
 * fade and scale animations. rewardType is read only in onCreate, so it decides the OK button only
 * at first creation. Each share click builds the share image if needed, shares it, recycles it and
 * closes the dialog. Every close then stops the GIF and, in onStop, makes DialogUtil.clickable
 * true again.
 */
package air.com.bobi.kidstar.dialog;

import air.com.bobi.kidstar.MyAppliction;
import air.com.bobi.kidstar.activity.DataParticularsActivity;
import air.com.bobi.kidstar.activity.HonorWallActivity;
import air.com.bobi.kidstar.activity.MainActivity;
import air.com.bobi.kidstar.bean.ChildBean;
import air.com.bobi.kidstar.controller.utils.DialogUtil;
import air.com.bobi.kidstar.controller.utils.ShareUtil;
import air.com.bobi.kidstar.tools.BitmapSizeHelper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.bobi.kidstar.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class RewardDialog extends AlertDialog {

  /**
   * Cup display width in pixels: 480 until onCreate sets it from the window width.
   */
  private int w = 480;
  private GifView iv_cup; //奖杯图片
  private TextView tv_msg;//提示
  /**
   * Loaded once in onCreate and replayed on every show by startAnimation.
   */
  private Animation viewAnimation, cupViewAnimation;
  /**
   * Outer inflated layout; it gets the fade animation.
   */
  private View rootView;

  /**
   * Built on a share click when null or recycled, and recycled after each share, so each share
   * click builds it again.
   */
  private Bitmap shareBitmap = null;

  /**
   * WeChat thumbnail bytes made from shareBitmap; set to null after each share.
   */
  private byte[] thumbData;
  /*
   * 0:加载信息时，获取新奖杯 1:加载信息时，重新获取奖杯 2:点下载获取新奖杯，下面有确认按钮
   */
  private int rewardType;
  /*
   * 区别获取哪里奖杯
   */
  private int position;

  private String shareCupName;

  //奖杯的描述，就是分享的弹出框的文字
  private String rewardsContent;
  //奖杯的图片
  private int rewardsImageId;
  //奖杯的资源文件id
  private int resId;
  
  /**
   * Must be a MainActivity for the OK and details buttons, which cast it to start activities for
   * results.
   */
  private Context context;
  
  private IWXAPI api;
  
  public RewardDialog(Context context) {
    super(context);
    this.context = context;
    // Created and registered once per dialog; the same api object goes to every share call,
    // including QQ and Weibo.
    api = WXAPIFactory.createWXAPI(this.context, "YOUR_WECHAT_APP_ID", true); // 微信分享
    api.registerApp("YOUR_WECHAT_APP_ID");
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Log.e(getClass().getSimpleName(), "==============>>onCreate()");
    LinearLayout llayout = new LinearLayout(context);
    // Inflated without a root and then added to llayout, so the params below apply inside it.
    rootView = getLayoutInflater().inflate(R.layout.reward_window, null);
    DisplayMetrics dm = context.getResources().getDisplayMetrics();
    // 95% of screen width, e.g. 684 px on a 720 px screen.
    rootView.setLayoutParams(new LinearLayout.LayoutParams((int) (dm.widthPixels * 0.95), LinearLayout.LayoutParams.WRAP_CONTENT));
    llayout.addView(rootView);
    setContentView(llayout);
    ImageView iv_close = (ImageView) findViewById(R.id.iv_close);
    TextView tv_bin = (TextView) findViewById(R.id.tv_bin);
    tv_msg = (TextView) findViewById(R.id.tv_msg);
    iv_cup = (GifView) findViewById(R.id.iv_cup);
    ImageButton ib_weixin = (ImageButton) findViewById(R.id.ib_weixin);//微信好友
    ImageButton ib_pengyouquan = (ImageButton) findViewById(R.id.ib_pengyouquan);//微信朋友圈
    ImageButton ib_qq = (ImageButton) findViewById(R.id.ib_qq);//QQ好友
    ImageButton ib_kongjian = (ImageButton) findViewById(R.id.ib_kongjian);//QQ空间
    ImageButton ib_weibo = (ImageButton) findViewById(R.id.ib_weibo);//微博
    // Visibility follows rewardType: 0 and 2 show the button, 1 hides it, and any other value
    // keeps the layout's setting.
    Button btn_ok = (Button) findViewById(R.id.btn_ok);

    //根据奖杯类型显示或隐藏确认按钮
    if (getRewardType() == 0 || getRewardType() == 2) {
      btn_ok.setVisibility(View.VISIBLE);
    } else if (getRewardType() == 1) {
      btn_ok.setVisibility(View.GONE);
    } 

    //设置点击后图片透明变化的效果
    View.OnTouchListener ibtnOnTouchListener = new View.OnTouchListener() {

      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // Changes only the background's alpha, out of 255, so the icon looks dimmed while pressed.
        switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN://响应用户按下操作变更透明度
            v.getBackground().setAlpha(130);
            break;
          case MotionEvent.ACTION_CANCEL:
          case MotionEvent.ACTION_OUTSIDE:
          case MotionEvent.ACTION_UP://响应用户松开操作变回不透明
            v.getBackground().setAlpha(255);
            break;
        }
        // Returning false lets the click listener still receive the tap.
        return false;
      }
    };
    
    ib_weixin.setOnTouchListener(ibtnOnTouchListener);
    ib_pengyouquan.setOnTouchListener(ibtnOnTouchListener);
    ib_qq.setOnTouchListener(ibtnOnTouchListener);
    ib_kongjian.setOnTouchListener(ibtnOnTouchListener);
    ib_weibo.setOnTouchListener(ibtnOnTouchListener);

    //分享的点击
    ShareClickListener shareClickListener = new ShareClickListener();
    
    // One listener serves all five buttons and tells them apart by view id.
    ib_weixin.setOnClickListener(shareClickListener);
    ib_pengyouquan.setOnClickListener(shareClickListener);
    ib_qq.setOnClickListener(shareClickListener);
    ib_kongjian.setOnClickListener(shareClickListener);
    ib_weibo.setOnClickListener(shareClickListener);
    
    //关闭
    iv_close.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        RewardDialog.this.dismiss();
        // Also stopped by the dismiss listener; this call repeats it.
        iv_cup.stop();
      }
    });
    
    //确定
    btn_ok.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
    	  // With no current child, OK only stops the GIF and leaves the dialog open.
    	  if (MyAppliction.getInstance().getChildBean() == null) {
          iv_cup.stop();
        } else {
          iv_cup.stop();
          //跳转到荣誉墙
          Intent intent = new Intent(context, HonorWallActivity.class);
          intent.putExtra("child", MyAppliction.getInstance().getChildBean());
          ((MainActivity) context).startActivityForResult(intent, MainActivity.HONORWALL_REQUEST_CODE);
          RewardDialog.this.dismiss();
        }
      }
    });
    
    //详情
    tv_bin.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Closes before starting the details screen; the fields below come from the current
        // ChildBean.
        RewardDialog.this.dismiss();
        Intent intent = new Intent();
        intent.setClass(context, DataParticularsActivity.class);
        // The current child's page, with the extras MainActivity's drawer passes.
        ChildBean child = MyAppliction.getInstance().getChildBean();
        intent.putExtra("childId", child.childId);
        intent.putExtra("action", DataParticularsActivity.ACTION_UPDATE);
        intent.putExtra("head", child.child_icon);
        intent.putExtra("childNickname", child.childNickname);
        intent.putExtra("sex", child.sex);
        intent.putExtra("birthday", child.birthday);
        ((MainActivity) context).startActivityForResult(intent, MainActivity.DATAPARTICULARS_REQUEST_CODE);
      }
    });

    this.setCancelable(false);//点击Back键不能退出弹框
    this.setCanceledOnTouchOutside(false); // 不点空处消失
    setOnDismissListener(new OnDismissListener() {
      
      @Override
      public void onDismiss(DialogInterface dialog) {
        // Runs on every dismissal, whichever control closed the dialog, so the GIF never keeps
        // playing unseen.
        iv_cup.stop();
        // context stays set: the same dialog may be shown again, and its buttons use it.
      }
    });
    // Three quarters of the display width, e.g. 720 × 3 / 4 = 540; startAnimation then makes the
    // cup 540 × 1.16 = 626 px tall.
    w = getWindow().getWindowManager().getDefaultDisplay().getWidth() * 3 / 4;
    //透明度变化的动画
    viewAnimation = AnimationUtils.loadAnimation(context, R.anim.abc_fade_in);
    //缩放的动画
    cupViewAnimation = AnimationUtils.loadAnimation(context, R.anim.cupgifview_scale_enlarge);

  }

  /** 重播 */
  public void startAnimation() {
    // Needs onCreate to have run, since it uses iv_cup, rootView, w and both animations; show()
    // calls it after super.show().
    iv_cup.setGifImage(rewardsImageId);
    // Height keeps a fixed 1.16 ratio to the width.
    iv_cup.setShowDimension(w, (int) (w * 1.16));
    iv_cup.setGifImageType(GifView.GifImageType.WAIT_FINISH);
    // Sets the fade on the root view and starts it, then does the same with the scale on the cup,
    // so both play together.
    rootView.setAnimation(viewAnimation);
    rootView.startAnimation(viewAnimation);

    iv_cup.setAnimation(cupViewAnimation);
    iv_cup.startAnimation(cupViewAnimation);
  }

  @Override
  public void dismiss() {
    // Only adds logging; the GIF is stopped by the dismiss listener, and the cup view is made
    // clickable again in onStop.
    super.dismiss();
    Log.e(getClass().getSimpleName(), "==============>>dismiss()");

  }

  @Override
  public void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    Log.e(getClass().getSimpleName(), "==============>>onDetachedFromWindow()");
  }

  @Override
  public void cancel() {
    super.cancel();
    Log.e(getClass().getSimpleName(), "==============>>cancel()");
  }

  @Override
  protected void onStart() {
    super.onStart();
    Log.e(getClass().getSimpleName(), "====================>>onStart");
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    Log.e(getClass().getSimpleName(), "====================>>onAttachedToWindow");
  }

  @Override
  public void show() {
    super.show();
    Log.e(getClass().getSimpleName(), "====================>>show");
    // super.show() runs onCreate on the first call, so the views exist here. Set rewardsContent
    // and rewardsImageId before calling show().
    if (iv_cup != null) {
      // rewardsContent is parsed as HTML, so tags in it format the message.
      tv_msg.setText(Html.fromHtml(getRewardsContent()));
      startAnimation();
    }
  }

  @Override
  protected void onStop() {
    // Dialog.onStop runs after each dismissal, so this reset happens however the dialog closes.
    super.onStop();
    // 设置奖杯View可点击
    DialogUtil.clickable = true;
    Log.e(getClass().getSimpleName(), "====================>>onStop");

  }

  public int getRewardType() {
    return rewardType;
  }

  /**
   * Read only in onCreate; set it before the first show for it to choose the OK button.
   */
  public void setRewardType(int rewardType) {
    this.rewardType = rewardType;
  }

  public int getPosition() {
    return position;
  }

  public void setPosition(int position) {
    this.position = position;
  }

  public String getShareCupName() {
    return shareCupName;
  }

  public void setShareCupName(String shareCupName) {
    this.shareCupName = shareCupName;
  }

  public String getRewardsContent() {
    return rewardsContent;
  }

  /**
   * Parsed as HTML both for the on-screen message and for the share image.
   */
  public void setRewardsContent(String rewardsContent) {
    this.rewardsContent = rewardsContent;
  }

  public int getRewardsImageId() {
    return rewardsImageId;
  }

  /**
   * Handed to GifView on every show by startAnimation.
   */
  public void setRewardsImageId(int rewardsImageId) {
    this.rewardsImageId = rewardsImageId;
  }

  public int getResId() {
    return resId;
  }

  /**
   * Decoded into the share image on the next share click that needs to build one.
   */
  public void setResId(int resId) {
    this.resId = resId;
  }
  
  /**
   * 分享按钮的点击
   *
   */
  private class ShareClickListener implements View.OnClickListener{
      
      @Override
      public void onClick(View v) {
        //绘图
        if (shareBitmap == null || shareBitmap.isRecycled()) {
          // The share image is built again after each share, which recycles it. The WeChat
          // thumbnail is scaled to fit 80 by 120 and turned into bytes.
          shareBitmap =
              ShareUtil.getShareBitmap(context, Html.fromHtml(rewardsContent),
                  BitmapFactory.decodeResource(context.getResources(), resId));
          //微信用的缩略图
          thumbData =
              BitmapSizeHelper.bmpToByteArray(BitmapSizeHelper.createScaledBitmap(shareBitmap, 80, 120,
                  BitmapSizeHelper.ScalingLogic.FIT), true);
        }
        
        //分享到各平台
        switch (v.getId()) {
          case R.id.ib_weixin:
            // The int argument is 0 for the friends button and 1 for the Moments button; it is the
            // only difference between the two WeChat calls.
            ShareUtil.wechatShare(context, api, 0, rewardsContent, shareBitmap, thumbData, true);
            break;
          case R.id.ib_pengyouquan:
            ShareUtil.wechatShare(context, api, 1, rewardsContent, shareBitmap, thumbData, true);
            break;
          case R.id.ib_qq:
            // The QQ and Qzone calls take only the image, not the text.
            ShareUtil.qqShare(context, api, shareBitmap, true);
            break;
          case R.id.ib_kongjian:
            ShareUtil.qzoneShare(context, api, shareBitmap, true);
            break;
          case R.id.ib_weibo:
            ShareUtil.sinaWeiboShare(context, api, rewardsContent, shareBitmap, true);
            break;
        }
        // Recycled once the share call returns, which forces a rebuild on the next click.
        if (shareBitmap != null && !shareBitmap.isRecycled()) {
          shareBitmap.recycle();
        }
        thumbData = null;
        // Every share click closes the dialog, whatever the share call did.
        RewardDialog.this.dismiss();
      }
  }
}
