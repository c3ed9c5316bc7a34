/*
 * Shows the list of children in MainActivity's drawer menu, one row per ChildBean, with nickname,
 * round head icon, a bind-or-transcript button and an honor wall button. getView decodes each icon
 * once into a path-keyed bitmap cache and reuses it for later rows. Tapping a row saves that
 * child's id to shared preferences and the application, recolors the rows and reports the position
 * to OnMyClickListener. The two buttons close the drawer, wait 200 ms, then start an activity with
 * request code 100. recycleImageCache ends the adapter's use: afterwards the cache, context and
 * default key are null.
 */
package air.com.bobi.kidstar.adapter;

import air.com.bobi.kidstar.MyAppliction;
import air.com.bobi.kidstar.activity.ChooseBoundWayActivity;
import air.com.bobi.kidstar.activity.DataParticularsActivity;
import air.com.bobi.kidstar.activity.HonorWallActivity;
import air.com.bobi.kidstar.activity.MainActivity;
import air.com.bobi.kidstar.activity.TranscriptActivity;
import air.com.bobi.kidstar.adapter.interfaces.ImageCache;
import air.com.bobi.kidstar.bean.ChildBean;
import air.com.bobi.kidstar.controller.utils.SharedPreferencesUtil;
import air.com.bobi.kidstar.controller.utils.StringUtil;
import air.com.bobi.kidstar.controller.utils.ToastUtil;
import air.com.bobi.kidstar.tools.BitmapSizeHelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bobi.kidstar.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChildManageMenuAdapter extends BaseAdapter implements
		ImageCache<String, Bitmap> {
	private Context context;
	private List<ChildBean> childBeans;
	/**
	 * Keys are icon file paths plus defaultKey, so rows that show the same file or the fallback
	 * image share one Bitmap.
	 */
	private Map<String, Bitmap> iconCache;

	/**
	 * Called on every row click whose preference write succeeds, so it must be set before any row
	 * can be clicked.
	 */
	private OnMyClickListener onMyClickListener;
	/**
	 * Cache key for the fallback drawable, used when a child has no icon path or the file is
	 * absent.
	 */
	private String defaultKey = "-1";

	public ChildManageMenuAdapter(Context context, List<ChildBean> childBeans) {
		this.context = context;
		// The caller's list is kept by reference, not copied, so changes to it show only after
		// notifyDataSetChanged.
		this.childBeans = childBeans;
		iconCache = new HashMap<String, Bitmap>();
	}

	@Override
	public int getCount() {
		return childBeans.size();
	}

	@Override
	public ChildBean getItem(int position) {
	    return childBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Views are inflated only for new rows, and their children are stored in a ViewHolder tag
		// so that reused rows skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.childmanage_menu_item, null);
			holder.tv_name = (TextView) convertView
					.findViewById(cn.smssdk.R.id.tv_name);
			holder.iv_child_hair = (ImageView) convertView
					.findViewById(R.id.iv_child_hair);
			holder.btn_bind = (Button) convertView.findViewById(R.id.btn_bind);
			holder.btn_honoraryWall = (Button) convertView
					.findViewById(R.id.btn_honoraryWall);
			convertView.setTag(holder);
		}
		holder = (ViewHolder) convertView.getTag();
		// A child counts as unbound when bobi1, bobi2 and bobi3 are all empty. The bind click
		// handler below applies the same test to pick its target activity.
		if (TextUtils.isEmpty(childBeans.get(position).bobi1)
				&& TextUtils.isEmpty(childBeans.get(position).bobi2)
				&& TextUtils.isEmpty(childBeans.get(position).bobi3)) {
			holder.btn_bind.setText(context
					.getString(R.string.main_childmanagemenuadpter_unbind));
		} else {
			holder.btn_bind.setText(context
					.getString(R.string.main_childmanagemenuadpter_transcript));
		}
		holder.tv_name.setText(childBeans.get(position).childNickname);

		String iconPath = childBeans.get(position).child_icon;
		// The icon is used only when the path is non-empty and the file exists on disk. Otherwise
		// the shared default image is shown.
		if (!StringUtil.isEmpty(iconPath) && new File(iconPath).exists()) {
			// A bitmap is decoded again if it is missing or already recycled, because a recycled
			// Bitmap cannot be drawn. It is scaled to 150x150 with FIT and then cropped round.
			if (getImageCache(iconPath) == null
					|| getImageCache(iconPath).isRecycled()) {
				putImageCache(
						iconPath,
						BitmapSizeHelper.toRoundBitmap(BitmapSizeHelper
								.getBitmapFromPath(iconPath, 150, 150,
										BitmapSizeHelper.ScalingLogic.FIT)));
			}
			holder.iv_child_hair.setImageBitmap(getImageCache(iconPath));
		} else {
			if (getImageCache(defaultKey) == null) {
				// The data_particulars drawable is decoded only on first use and then serves every
				// row that has no icon.
				putImageCache(defaultKey, BitmapFactory.decodeResource(
						context.getResources(), R.drawable.data_particulars));
			}
			holder.iv_child_hair.setImageBitmap(getImageCache(defaultKey));
		}

		// 绑定
		// 转向绑定波比页面
		holder.btn_bind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the user is not logged in, a toast is shown and neither the drawer nor any
				// activity is touched.
				if (!SharedPreferencesUtil.isLogin()) {
					ToastUtil.showMsg(context
							.getString(R.string.common_opt_after_login));
					return;
				}
				((MainActivity) context).closeDrawer();
				Handler handler = new Handler();
				// The activity start runs 200 ms after closeDrawer is called. The row is read
				// again from childBeans by its captured position at that moment.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (TextUtils.isEmpty(childBeans.get(position).bobi1)
								&& TextUtils.isEmpty(childBeans.get(position).bobi2)
								&& TextUtils.isEmpty(childBeans.get(position).bobi3)) {
							// An unbound child opens ChooseBoundWayActivity with the whole
							// ChildBean as the "child" extra. Request code 100 routes the result
							// to MainActivity.
							Intent intent = new Intent(context,
									ChooseBoundWayActivity.class);
							intent.putExtra("child", childBeans.get(position));
							((MainActivity) context).startActivityForResult(
									intent, 100);
							// 动画
							((Activity) context).overridePendingTransition(
									R.anim.activity_right_in,
									R.anim.activity_left_out);
						} else { // 已经绑定波比的话转向学习记录页面
							// A bound child opens TranscriptActivity, which receives only the
							// childId.
							Intent intent = new Intent(context,
									TranscriptActivity.class);
							intent.putExtra("childId",
									childBeans.get(position).childId);
							((MainActivity) context).startActivityForResult(
									intent, 100);
							// 动画
							((Activity) context).overridePendingTransition(
									R.anim.activity_right_in,
									R.anim.activity_left_out);
						}
					}
				}, 200);
			}
		});

		// The current child id comes from the application. A null bean or null id becomes "", so
		// only a row whose own childId is "" matches it.
		String _childId = null;
		if (MyAppliction.getInstance().getChildBean() == null) {
			_childId = "";
		} else {
			_childId = MyAppliction.getInstance().getChildBean().childId;
		}
		_childId = (_childId == null) ? "" : _childId;
		Log.e(getClass().getSimpleName(), "============getview当前孩子id:"
				+ _childId);
		// Both branches set a color, so a reused view never keeps the highlight of the row it
		// showed before.
		if (childBeans.get(position).childId.equals(_childId)) {
			holder.tv_name
					.setTextColor(context.getResources().getColor(
							R.color.bluefont));
		} else {
			holder.tv_name.setTextColor(context.getResources().getColor(
					R.color.black_dark));
		}
		// 启动荣誉墙页面
		holder.btn_honoraryWall.setOnClickListener(new View.OnClickListener() {

			// Unlike the bind button, this handler has no login check and no transition animation.
			@Override
			public void onClick(View v) {
				((MainActivity) context).closeDrawer();
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						Intent intent = new Intent(context,
								HonorWallActivity.class);
						intent.putExtra("child", childBeans.get(position));
						((MainActivity) context).startActivityForResult(intent,
								100);
					}
				}, 200);
			}
		});
		// 单击事件
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing changes unless putString returns true. Then the application's current
				// child is updated, notifyDataSetChanged recolors the highlighted name, and the
				// listener gets the position.
				if (SharedPreferencesUtil.putString("childId",
						childBeans.get(position).childId)) {
					MyAppliction.getInstance().setChildBean(
							childBeans.get(position));
					Log.e(getClass().getSimpleName(),
							"============当前孩子id:"
									+ SharedPreferencesUtil
											.getString("childId"));
					notifyDataSetChanged();
					onMyClickListener.onClick(position);
				}
			}
		});

		// The head icon opens DataParticularsActivity at once, without a delay, with action 2 and
		// the child's id, icon path, nickname, sex and birthday as extras.
		holder.iv_child_hair.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity) context).closeDrawer();
				Intent intent = new Intent(context,
						DataParticularsActivity.class);
				intent.putExtra("childId", childBeans.get(position).childId);
				intent.putExtra("action", 2);
				intent.putExtra("head", childBeans.get(position).child_icon);
				intent.putExtra("childNickname",
						childBeans.get(position).childNickname);
				intent.putExtra("sex", childBeans.get(position).sex);
				intent.putExtra("birthday", childBeans.get(position).birthday);
				((MainActivity) context).startActivityForResult(intent, 100);
				((Activity) context).overridePendingTransition(
						R.anim.activity_right_in, R.anim.activity_left_out);
			}
		});
		return convertView;
	}

	public void setOnMyClickListener(OnMyClickListener onMyClickListener) {
		this.onMyClickListener = onMyClickListener;
	}

	public interface OnMyClickListener {
		public void onClick(int position);
	}

	class ViewHolder {
		Button btn_bind;
		TextView tv_name;
		ImageView iv_child_hair;
		Button btn_honoraryWall;
	}

	@Override
	public Bitmap getImageCache(String key) {
		return iconCache.get(key);
	}

	@Override
	public void putImageCache(String key, Bitmap bitmap) {
		iconCache.put(key, bitmap);
	}

	@Override
	public void recycleImageCache() {
		childBeans.clear();
		notifyDataSetChanged();
		for (String key : iconCache.keySet()) {
			if (iconCache.get(key) != null && !iconCache.get(key).isRecycled()) {
				iconCache.get(key).recycle();
			}
		}
		iconCache.clear();
		iconCache = null;
		context = null;
		defaultKey = null;
		System.gc();
	}
}
