/*
 * Splash screen that chooses its route by whether the "isOne" preference key exists. With the key,
 * a plain image shows for 500 ms, then MainActivity opens and this screen finishes; without it,
 * each onResume shows the image for 1500 ms and then swaps to the carousel. Creation also deletes
 * the share temp folder on a background thread, and it initialises push when the "isPush"
 * preference is true or unset.
 */
package air.com.bobi.kidstar.activity;

import air.com.bobi.kidstar.MyAppliction;
import air.com.bobi.kidstar.controller.utils.SharedPreferencesUtil;
import air.com.bobi.kidstar.tools.SdcardForBitmapUtil;
import air.com.bobi.kidstar.view.WelcomeCarouseImageLayout;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;

import com.bobi.kidstar.R;

import java.io.File;

/**
 * 闪屏界面
 */
public class WelcomeActivty extends BaseActivity {

	private ImageView iv;
	private WelcomeCarouseImageLayout wcLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ShareSDK.initSDK(this);// for sharesdk
		
		setContentView(R.layout.welcome);
		MyAppliction.getInstance().addActivity(this);
		iv = (ImageView) findViewById(R.id.iv);
		wcLayout = (WelcomeCarouseImageLayout)findViewById(R.id.welcome_wcilayout);
		if(SharedPreferencesUtil.isContains("isOne")){
			iv.setVisibility(View.VISIBLE);
			wcLayout.setVisibility(View.GONE);
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					// The isFinishing check keeps MainActivity from opening if the user has left
					// during the delay.
					if(!isFinishing()){
						startActivity(new Intent(WelcomeActivty.this, MainActivity.class));
						overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
						finish();
					}
				}
			}, 500);
		}
		
		// 删除SD卡上的分享临时文件
		if(!"false".equals(SdcardForBitmapUtil.getSDcardPath())){
			// Runs only when the SD card path is not the "false" marker; the deletion happens on a
			// worker thread, away from startup.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					File oldFile = new File(SdcardForBitmapUtil.getSDcardPath() + "/addStarsShareTemp");
					SdcardForBitmapUtil.deleteFile(oldFile);
				}
			}).start();
		}
		
		if (SharedPreferencesUtil.getBoolean("isPush", true)) {// 默认是开启推送的
			JPushInterface.setDebugMode(true);
			JPushInterface.init(this);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		// The carousel is reset to its first page on every resume.
		wcLayout.onPageSelected(0);
		if (!SharedPreferencesUtil.isContains("isOne")) {
			iv.setVisibility(View.VISIBLE);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// These null checks cover the delay ending after recycleMemoryCache has nulled
					// the fields.
					if (iv != null) {
						iv.setVisibility(View.GONE);
					}
					if (wcLayout != null){
						wcLayout.setVisibility(View.VISIBLE);
						wcLayout.onPageSelected(0);
					}
				}
			}, 1500);
		}
	}

	@Override
	protected void onPause() {
		JPushInterface.onPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyAppliction.getInstance().removeActivity(this);
		recycleMemoryCache();
	}

	@Override
	public void recycleMemoryCache() {
		super.recycleMemoryCache();
		// Releases the carousel images, then drops both view references, which the delayed
		// runnable checks.
		wcLayout.recycleImageCache();
		iv = null;
		wcLayout = null;
		System.gc();
	}
}
