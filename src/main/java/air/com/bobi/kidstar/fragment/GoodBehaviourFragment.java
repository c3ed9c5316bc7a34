/*
 * Shows the good-behaviour screen: a ViewPager whose pages come from VpDateAdapter and each hold a
 * lv_goodBehavior list, all fed from one list of BehaviorBean rows loaded from DbManager for the
 * current child. onActivityCreated registers the fragment with MainActivity and runs init, which
 * wires the title bar and pager and, in portrait only, the child name, avatar and login panel,
 * then loads data through notifyDataSetChanged. The page views held in VpDateAdapter.views are
 * kept in step: a page change restores a saved scroll position on each of them and later refreshes
 * the selected one. Avatars are decoded into a path-keyed bitmap cache, which onDestroy recycles
 * together with the placeholder image.
 */
package air.com.bobi.kidstar.fragment;

import air.com.bobi.kidstar.MyAppliction;
import air.com.bobi.kidstar.activity.MainActivity;
import air.com.bobi.kidstar.activity.SettingActivityNew;
import air.com.bobi.kidstar.adapter.LvAddStarAdapter;
import air.com.bobi.kidstar.adapter.VpDateAdapter;
import air.com.bobi.kidstar.bean.BehaviorBean;
import air.com.bobi.kidstar.controller.utils.SharedPreferencesUtil;
import air.com.bobi.kidstar.controller.utils.StringUtil;
import air.com.bobi.kidstar.db.DbManager;
import air.com.bobi.kidstar.tools.BitmapSizeHelper;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bobi.kidstar.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.comm.core.listeners.Listeners;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoodBehaviourFragment extends Fragment {
	/**
	 * The same list instance is passed to every VpDateAdapter built here; notifyDataSetChanged
	 * clears and refills it in place rather than assigning a new list.
	 */
	private List<BehaviorBean> behaviorBeans=new ArrayList<BehaviorBean>();
	private VpDateAdapter vpDateAdapter;
	private ViewPager viewPager;
	/**
	 * Rounded avatar bitmaps keyed by icon file path; an entry is rebuilt when it is absent or has
	 * been recycled, and every entry is recycled in onDestroy.
	 */
	private Map<String,Bitmap> headImageCache=new HashMap<String,Bitmap>();
	
	private ImageView iv_top_left2;
	private TextView tv_Name;
	private Button btn_login;
	/**
	 * Placeholder avatar shown when the child has no icon path or the file does not exist.
	 */
	private Bitmap defaultBitmap;
	
	/**
	 * Portrait-only overlay; setEnabled(false) shows it and setEnabled(true) hides it, and it
	 * stays null in landscape.
	 */
	private LinearLayout addstartllayout;
	@Override
	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Decodes only when there is no usable bitmap yet, so a bitmap recycled earlier is
		// replaced instead of reused.
		if(defaultBitmap == null|| defaultBitmap.isRecycled()){
			defaultBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.data_particulars);
		}
	}
	public View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_addstar, container,false);
		return view;
	};
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((MainActivity) getActivity()).setGoodBehaviourFragment(this);
		init();
		Log.e(GoodBehaviourFragment.class.getSimpleName(), "===========onActivityCreated");
	};
	
	public void onResume() {
		MobclickAgent.onPageStart(getClass().getSimpleName());
		Log.e(GoodBehaviourFragment.class.getSimpleName(), "===========onResume");
		// The ll login panel is only handled in portrait; it is shown while the user is not logged
		// in and hidden once logged in.
		if (this.getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (SharedPreferencesUtil.isLogin()) {
				getView().findViewById(R.id.ll).setVisibility(View.GONE);
			} else {
				getView().findViewById(R.id.ll).setVisibility(View.VISIBLE);
			}
		}
		super.onResume();
	}

	/**
	 * Passing true shows the ll panel and false hides it; in landscape, or when the view has no
	 * ll, nothing changes.
	 */
	public void setLoginButtonVisibility(boolean b) {
		if (this.getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			View view= getView().findViewById(R.id.ll);
			if (view!=null) {
				if (b) {
					view.setVisibility(View.VISIBLE);
				} else {
					view.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}

	private void init() {
		((TextView)getView().findViewById(R.id.tv_title_save)).setVisibility(View.GONE);
		((TextView)getView().findViewById(R.id.tv_top_title)).setText("好行为");
		
		iv_top_left2=(ImageView)getView().findViewById(R.id.iv_top_left);
		iv_top_left2.setImageResource(R.drawable.data_particulars);
		iv_top_left2.setVisibility(View.VISIBLE);
		iv_top_left2.setTag("GoodBehaviourFragment");
		// Sizes the top-left avatar to 30dp square, converted to pixels by dip2px, and centres it
		// vertically in the title bar.
		RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(dip2px(30), dip2px(30));
		iv_top_left2.setPadding(0, 0, 0, 0);
		layoutParams.setMargins(20, 0, 10, 0);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		iv_top_left2.setLayoutParams(layoutParams);
		
		iv_top_left2.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Dims the avatar while it is pressed as touch feedback; returning false
					// leaves the event unconsumed so other handlers on the view still receive it.
					iv_top_left2.setAlpha(0.3f);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_OUTSIDE:
					iv_top_left2.setAlpha(1f);
					break;
				}
				return false;
			}
		});
		
		viewPager=(ViewPager)getView().findViewById(R.id.vp_date);
		
		ImageView iv_setting=(ImageView)getView().findViewById(R.id.iv_setting);
		iv_setting.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(),SettingActivityNew.class);
				
				// Started from the fragment rather than from the activity, using MainActivity's
				// request code, with a slide-in transition applied to the host activity.
				startActivityForResult(intent,MainActivity.SETTING_REQUEST_CODE);
				getActivity().overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);
				
			}
		});
		
		
		vpDateAdapter=new VpDateAdapter(behaviorBeans,this,viewPager);
		viewPager.setAdapter(vpDateAdapter);
		// Opens on the last page, the same page that today() jumps back to.
		viewPager.setCurrentItem(VpDateAdapter.maxPagerSize-1);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageSelected(final int position) {
				// p and y are a saved list position and its pixel offset from the top; applying
				// them to each held page list keeps the lists aligned while swiping.
				int p=SharedPreferencesUtil.getInt("p");
				int y=SharedPreferencesUtil.getInt("y");
				
				if (VpDateAdapter.views.size()>0) {
					ListView lv1=(ListView)VpDateAdapter.views.get(0).findViewById(R.id.lv_goodBehavior);
					lv1.setSelectionFromTop(p,y);
				}
				if (VpDateAdapter.views.size()>1) {
					ListView lv1=(ListView)VpDateAdapter.views.get(1).findViewById(R.id.lv_goodBehavior);
					lv1.setSelectionFromTop(p, y);
				}
				if (VpDateAdapter.views.size()>2) {
					ListView lv1=(ListView)VpDateAdapter.views.get(2).findViewById(R.id.lv_goodBehavior);
					lv1.setSelectionFromTop(p, y);
				}
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						
						
						// Maps the pager position to one of the held page views; for example, the
						// last position (maxPagerSize-1) gives index 0 and view 0, and the one
						// before it gives index 1 and view 1, repeating every three positions.
						int index =VpDateAdapter.maxPagerSize - 1 - position;
						ListView listView = (ListView) VpDateAdapter.views.get(index%3).findViewById(R.id.lv_goodBehavior);
						// The list adapter is only refreshed if it has already been set; the 300
						// ms delay runs the refresh after the page selection has been handled.
						if(listView.getAdapter()!=null)
						{
							LvAddStarAdapter lvAddStarAdapter = (LvAddStarAdapter) listView.getAdapter();
							lvAddStarAdapter.notifyDataSetChanged();
						}
					}
				}, 300);
			}
		});
		
		String childId=(MyAppliction.getInstance().getChildBean()==null?"":MyAppliction.getInstance().getChildBean().childId);
		String childNickname=(MyAppliction.getInstance().getChildBean()==null?"":MyAppliction.getInstance().getChildBean().childNickname);
		if (childNickname==null) {childNickname="";}
		
		String child_icon=(MyAppliction.getInstance().getChildBean()==null?"":MyAppliction.getInstance().getChildBean().child_icon);
		if (child_icon==null) {child_icon="";}
		
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			addstartllayout=(LinearLayout)getView().findViewById(R.id.fragment_addstartllayout);
			// Made clickable with an empty handler so that, while visible, the overlay takes taps
			// itself instead of letting them reach views beneath it.
			addstartllayout.setClickable(true);
			addstartllayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					return;
				}
			});
			tv_Name=(TextView)getView().findViewById(R.id.tv_Name);
			tv_Name.setVisibility(View.VISIBLE);
			tv_Name.setText(childNickname);
			
			// An empty path or a path to a missing file falls back to the placeholder; otherwise
			// the file is decoded at 150x150 with FIT scaling and made round before being cached.
			if (StringUtil.isEmpty(child_icon)||!new File(child_icon).exists()) {
				iv_top_left2.setImageBitmap(defaultBitmap);
			}else {
				if (headImageCache.get(child_icon)==null||headImageCache.get(child_icon).isRecycled()) {
					headImageCache.put(child_icon, BitmapSizeHelper.toRoundBitmap(BitmapSizeHelper.getBitmapFromPath(child_icon, 150, 150, BitmapSizeHelper.ScalingLogic.FIT)));
				}
				
				iv_top_left2.setImageBitmap(headImageCache.get(child_icon));
			}
			
			btn_login=(Button)getView().findViewById(R.id.btn_login);
			btn_login.setText("点击登录,保留数据");
			// Login handling comes from the listener's base class; nothing extra is done after
			// login.
			btn_login.setOnClickListener(new Listeners.LoginOnViewClickListener() {
				
				@Override
				protected void doAfterLogin(View v) {
				}
			});
		}
		
		// Loads the behaviour rows and sets the name and avatar, which needs vpDateAdapter and
		// iv_top_left2 assigned above.
		notifyDataSetChanged();
	}

	/**
	 * Builds a new adapter over the same list, jumps to the last page and requests garbage
	 * collection, discarding the old pages' state.
	 */
	public void today() {

		vpDateAdapter=new VpDateAdapter(behaviorBeans,this,viewPager);
		viewPager.setAdapter(vpDateAdapter);
		viewPager.setCurrentItem(VpDateAdapter.maxPagerSize-1);
		System.gc();
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
	}
	/**
	 * Returns 0 when the title bar has not been laid out yet, because getHeight reports 0 before
	 * layout.
	 */
	public int getHeadLayoutHeight() {
		View view=getView().findViewById(R.id.bar_title);
		int h=view.getHeight();
		Log.e(getClass().getSimpleName(), "getHeadLayoutHeight=====>>"+h);
		return h;
	}
	public int getDateLayoutHeight() {
		View view=getView().findViewById(R.id.goodbehaviour_viewpager_item_datelayout);
		int h=view.getHeight();
		Log.e(getClass().getSimpleName(), "getDateLayoutHeight=====>>"+h);
		return h;
	}
	/**
	 * Measures the first visible row of the lv_goodBehavior list found in this view; the result is
	 * 0 when the list shows no rows.
	 */
	public int getListItemHeight() {
		int h=0;
		ListView lv=(ListView)getView().findViewById(R.id.lv_goodBehavior);
		if (lv.getChildCount()>0) {
			View view=lv.getChildAt(0);
			h=view.getHeight();
		}
		Log.e(getClass().getSimpleName(), "getListItemHeight=====>>"+h);
		return h;
	}
	/**
	 * Adds the title bar, date bar and first row heights, then the top of iv_pinglun within the
	 * second visible row when that top is positive; with fewer than two rows only the three
	 * heights are summed.
	 */
	public int getPinglunY() {
		int y=0;
		ListView lv=(ListView)getView().findViewById(R.id.lv_goodBehavior);
		y=getHeadLayoutHeight()+getDateLayoutHeight()+getListItemHeight();
		if (lv.getChildCount()>1) {
			View view=lv.getChildAt(1).findViewById(R.id.iv_pinglun);
			int top = view.getTop();
			if (top > 0) {
				y+=top;
			}
			Log.e(getClass().getSimpleName(), "getY=====>>"+y);
		}
		Log.e(getClass().getSimpleName(), "getPinglunY=====>>"+y);
		return y;
	}
	 
	/**
	 * Smoothly scrolls each held page list, up to three, back to its first row.
	 */
	public void toListFisrtItem() {
		if (VpDateAdapter.views.size()>0) {
			ListView lv1=(ListView)VpDateAdapter.views.get(0).findViewById(R.id.lv_goodBehavior);
			lv1.smoothScrollToPosition(0); 
		}
		if (VpDateAdapter.views.size()>1) {
			ListView lv1=(ListView)VpDateAdapter.views.get(1).findViewById(R.id.lv_goodBehavior);
			lv1.smoothScrollToPosition(0); 
		}
		if (VpDateAdapter.views.size()>2) {
			ListView lv1=(ListView)VpDateAdapter.views.get(2).findViewById(R.id.lv_goodBehavior);
			lv1.smoothScrollToPosition(0); 
		}
	}
	/**
	 * Rounds dp to the nearest pixel; for example, 30dp at density 2.0 gives 30*2+0.5 = 60.5,
	 * truncated to 60, and at density 1.5 gives 45.5, truncated to 45.
	 */
	public int dip2px(float dipValue) {
		float scale = getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}
	/**
	 * Reloads behaviour rows for the current child and refreshes the pager and avatar; a missing
	 * child, id, nickname or icon each becomes an empty string.
	 */
	public void notifyDataSetChanged() {
		String childId=(MyAppliction.getInstance().getChildBean()==null?"":MyAppliction.getInstance().getChildBean().childId);
		if (childId==null) {childId="";}
		
		String childNickname=(MyAppliction.getInstance().getChildBean()==null?"":MyAppliction.getInstance().getChildBean().childNickname);
		if (childNickname==null) {childNickname="";}
		
		String child_icon=(MyAppliction.getInstance().getChildBean()==null?"":MyAppliction.getInstance().getChildBean().child_icon);
		if (child_icon==null) {child_icon="";}
		
		behaviorBeans.clear();
		// landscape queries with -1, portrait with 1
		if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Orientations other than landscape and portrait leave the list empty after the clear.
			behaviorBeans.addAll(DbManager.getInstance().queryBehaviorByIsUse(-1, childId));
		}else if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			behaviorBeans.addAll(DbManager.getInstance().queryBehaviorByIsUse(1, childId));
		}
		// The adapter is reset before it is notified, so pages are rebuilt from the reloaded rows.
		vpDateAdapter.reset();
		vpDateAdapter.notifyDataSetChanged();
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// tv_Name is only assigned by init in portrait, so the null check covers a fragment
			// first set up in landscape.
			if (tv_Name != null) {
				tv_Name.setText(childNickname);
			}
		}
		if (StringUtil.isEmpty(child_icon)||!new File(child_icon).exists()) {
			iv_top_left2.setImageBitmap(defaultBitmap);
		}else {
			if (headImageCache.get(child_icon)==null||headImageCache.get(child_icon).isRecycled()) {
				headImageCache.put(child_icon, BitmapSizeHelper.toRoundBitmap(BitmapSizeHelper.getBitmapFromPath(child_icon, 150, 150, BitmapSizeHelper.ScalingLogic.FIT)));
			}
			iv_top_left2.setImageBitmap(headImageCache.get(child_icon));
		}
		
	}
	/**
	 * Rebuilds pager pages and refreshes each held page list's adapter without reloading rows from
	 * the database, so it shows the current contents of behaviorBeans.
	 */
	public void notifyvpDateSetChanged() {
		vpDateAdapter.reset();
		vpDateAdapter.notifyDataSetChanged();
		if (VpDateAdapter.views.size()>0) {
			ListView lv1=(ListView)VpDateAdapter.views.get(0).findViewById(R.id.lv_goodBehavior);
			LvAddStarAdapter adapter=(LvAddStarAdapter)lv1.getAdapter();
			if (adapter!=null) {
				adapter.notifyDataSetChanged();
			}
		}
		if (VpDateAdapter.views.size()>1) {
			ListView lv1=(ListView)VpDateAdapter.views.get(1).findViewById(R.id.lv_goodBehavior);
			LvAddStarAdapter adapter=(LvAddStarAdapter)lv1.getAdapter();
			if (adapter!=null) {
				adapter.notifyDataSetChanged();
			}
		}
		if (VpDateAdapter.views.size()>2) {
			ListView lv1=(ListView)VpDateAdapter.views.get(2).findViewById(R.id.lv_goodBehavior);
			LvAddStarAdapter adapter=(LvAddStarAdapter)lv1.getAdapter();
			if (adapter!=null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Has no effect in landscape, where the overlay is never assigned.
	 */
	public void setEnabled(boolean b){
		if (addstartllayout != null) {
			if(b){
				addstartllayout.setVisibility(View.GONE);
			}else{
				addstartllayout.setVisibility(View.VISIBLE);
			}
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e(GoodBehaviourFragment.class.getSimpleName(), "===========onDestroy");
		// The ImageView is cleared first so it no longer draws a bitmap that is about to be
		// recycled.
		iv_top_left2.setImageBitmap(null);
		if (defaultBitmap != null && !defaultBitmap.isRecycled()) {
			defaultBitmap.recycle();
		}
		defaultBitmap= null;
		// Recycles each cached avatar that is still live; the cache and the adapter are then set
		// to null, so init and the refresh methods must not run on this instance afterwards.
		for (String key : headImageCache.keySet()) {
			if (headImageCache.get(key)!=null&&!headImageCache.get(key).isRecycled()) {
				headImageCache.get(key).recycle();
			}
		}
		headImageCache.clear();
		headImageCache=null;
		vpDateAdapter.recycleImageCache();
		vpDateAdapter=null;
		
	}
}
