/*
 * Shows the current child's nickname, head picture and a QR code whose content is "kidstar:"
 * followed by the child id. onCreate calls initLayout, which reads the child from the application
 * singleton and falls back to empty strings when there is no child. The three bitmap fields are
 * decoded only when missing or recycled, so existing images are reused. onDestroy calls
 * recycleMemoryCache, which clears the views and then recycles and nulls each bitmap.
 */
package air.com.bobi.kidstar.activity;

import air.com.bobi.kidstar.MyAppliction;
import air.com.bobi.kidstar.controller.utils.StringUtil;
import air.com.bobi.kidstar.tools.BitmapSizeHelper;
import air.com.bobi.kidstar.tools.BitmapUtil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bobi.kidstar.R;
import com.google.zxing.WriterException;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * 二维码界面
 * 
 */
public class QccodeActivity extends BaseActivity {

	/**
	 * headBitmap comes from the child's icon file, defaultBitmap from a drawable resource, and
	 * qccodeBitmap is generated; all three are freed in recycleMemoryCache.
	 */
	private Bitmap headBitmap, qccodeBitmap,defaultBitmap;
	private ImageView iv_head,iv_qccode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.qccode);
		// Registers with the application's activity list; onDestroy removes it again.
		MyAppliction.getInstance().addActivity(this);
		initLayout();
	}

	@Override
	public void initTitleLayout() {
		super.initTitleLayout();
		final TextView tv_title_save = (TextView) findViewById(R.id.tv_title_save);
		final ImageView iv_setting = (ImageView) findViewById(R.id.iv_setting);
		tv_title_save.setVisibility(View.GONE);
		iv_setting.setVisibility(View.GONE);
		findViewById(R.id.tv_top_title).setVisibility(View.GONE);
	}

	@Override
	public void initLayout() {
		super.initLayout();
		initTitleLayout();
		TextView tv_name = (TextView) findViewById(cn.smssdk.R.id.tv_name);
		iv_head = ((ImageView) findViewById(R.id.iv_head));
		iv_qccode = ((ImageView) findViewById(R.id.iv_qccode));
		// With no child bean or a null id, the id is "", so the QR content becomes just
		// "kidstar:".
		String childId = MyAppliction.getInstance().getChildBean() == null ? ""
				: MyAppliction.getInstance().getChildBean().childId;
		if (childId==null) {
			childId="";
		}
		String childNickname = MyAppliction.getInstance().getChildBean() == null ? ""
				: MyAppliction.getInstance().getChildBean().childNickname;
		if (childNickname==null) {
			childNickname="";
		}
		String child_icon = MyAppliction.getInstance().getChildBean() == null ? ""
				: MyAppliction.getInstance().getChildBean().child_icon;
		tv_name.setText(childNickname);
		if (headBitmap==null||headBitmap.isRecycled()) {
			// The icon is decoded only when a path is set and the file exists on disk, scaled to
			// fit 150x150; otherwise headBitmap stays null.
			if (!StringUtil.isEmpty(child_icon)&&new File(child_icon).exists()) {
				headBitmap = BitmapSizeHelper.getBitmapFromPath(child_icon,
						150, 150, BitmapSizeHelper.ScalingLogic.FIT);
			}
		}
		if (defaultBitmap==null||defaultBitmap.isRecycled()) {
			defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.data_particulars);
		}
		// A missing file or a failed decode leaves headBitmap null, so the default drawable is
		// shown in its place.
		if (headBitmap==null||headBitmap.isRecycled()) {
			iv_head.setImageBitmap(defaultBitmap);
		}else {
			iv_head.setImageBitmap(headBitmap);
		}
		// The code is 300 pixels square; on WriterException qccodeBitmap stays null and the check
		// below leaves iv_qccode untouched.
		if (qccodeBitmap == null || qccodeBitmap.isRecycled()) {
			try {
				qccodeBitmap = BitmapUtil.createQRCode("kidstar:" + childId,
						300);
			} catch (WriterException e) {
				e.printStackTrace();
			}
		}
		if (qccodeBitmap != null && !qccodeBitmap.isRecycled()) {
			iv_qccode.setImageBitmap(qccodeBitmap);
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

	@Override
	public void onTitleLeft(View v) {
		finish();
		overridePendingTransition(R.anim.activity_left_in,
				R.anim.activity_right_out);

	}

	@Override
	public void recycleMemoryCache() {
		super.recycleMemoryCache();
		// Images are detached from the views first so no view keeps drawing a bitmap that is
		// recycled just below.
		iv_head.setImageBitmap(null);
		iv_qccode.setImageBitmap(null);
		if (defaultBitmap!=null&&!defaultBitmap.isRecycled()) {
			defaultBitmap.recycle();
		}
		defaultBitmap=null;
		if (headBitmap!=null&&!headBitmap.isRecycled()) {
			headBitmap.recycle();
		}
		headBitmap=null;
		if (qccodeBitmap!=null&&!qccodeBitmap.isRecycled()) {
			qccodeBitmap.recycle();
		}
		qccodeBitmap=null;
		System.gc();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyAppliction.getInstance().removeActivity(this);
		// Runs after the activity is unregistered, which frees all three bitmaps at the end of the
		// lifecycle.
		recycleMemoryCache();
	}
}
