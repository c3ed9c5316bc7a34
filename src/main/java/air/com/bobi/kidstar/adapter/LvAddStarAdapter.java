/*
 * Binds one child's behaviours to list rows and records star taps. Each behaviour row shows an
 * icon, a name, a reward text, a running star total and seven dated star slots, and one extra last
 * row holds the add button. A slot tap goes through KappOnClickListener, which shows the
 * multiplication check first when the app is locked, and then into starClick. starClick runs
 * check1, then addStar, then refreshes the total, then runs check2. addStar writes, retypes or
 * deletes the star in DbManager, or hands off to a DialogUtil dialog when a threshold is reached.
 * Shared-preference flags record one-time hints and today's comment marker, and icons decoded from
 * assets are kept in a map supplied by the caller.
 */
package air.com.bobi.kidstar.adapter;

import air.com.bobi.kidstar.MyAppliction;
import air.com.bobi.kidstar.activity.BehaviourEdActivity;
import air.com.bobi.kidstar.activity.MainActivity;
import air.com.bobi.kidstar.adapter.interfaces.ImageCache;
import air.com.bobi.kidstar.bean.BehaviorBean;
import air.com.bobi.kidstar.bean.ChildBean;
import air.com.bobi.kidstar.controller.utils.DialogUtil;
import air.com.bobi.kidstar.controller.utils.SharedPreferencesUtil;
import air.com.bobi.kidstar.db.DbManager;
import air.com.bobi.kidstar.fragment.GoodBehaviourFragment;
import air.com.bobi.kidstar.tools.DataUtil;
import air.com.bobi.kidstar.tools.SoundUtils;
import air.com.bobi.kidstar.tools.Tools;
import air.com.bobi.kidstar.view.AddStarImageView;
import air.com.bobi.kidstar.view.MultiplicationVerifyWindow;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.bobi.kidstar.R;
import com.umeng.comm.core.beans.Topic;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.ui.activities.PostFeedActivity;
import com.umeng.comm.ui.activities.TopicDetailActivity;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: LvAddStarAdapter
 * @Description: 添加星星adapter
 * 
 */
public class LvAddStarAdapter extends BaseAdapter implements ImageCache<String,Bitmap>{
	/**
	 * The navigation methods cast this to MainActivity and Activity, so the adapter has to be
	 * built with the main activity as its context.
	 */
	private Context mContext;
	/**
	 * Row i shows element i. The row at index size() is the add row, which has no element behind
	 * it.
	 */
	private List<BehaviorBean> behaviorBeans;
	private ChildBean childBean;
	private GoodBehaviourFragment goodBehaviourFragment;
	/**
	 * Only keys 0 to 6 are read. Key 6 feeds the first slot and key 0 feeds the seventh, and each
	 * value goes through Tools.getDate to become the date string the star is stored under.
	 */
	private SparseArray<Long> timestamps;
    /**
     * Keyed by each behaviour's behurl asset path. The caller supplies this map and keeps its own
     * reference to it.
     */
    private Map<String, Bitmap> behaviourIconCache;

    /**
     * Stores the references it is given as they are, so later changes the caller makes to the
     * list, array or map show up on the next rebind.
     */
    public LvAddStarAdapter(Context context, ChildBean childBean,
            List<BehaviorBean> behaviorBeans, SparseArray<Long> timestamps,
            GoodBehaviourFragment goodBehaviourFragment, Map<String, Bitmap> behaviourIconCache) {
        ShareSDK.initSDK(context);
        this.mContext = context;
        this.childBean = childBean;
        this.behaviorBeans = behaviorBeans;
        this.goodBehaviourFragment = goodBehaviourFragment;
        this.timestamps = timestamps;
        this.behaviourIconCache = behaviourIconCache;
    }

	/**
	 * Returns one more than the behaviour count because the final position is the add row. With 3
	 * behaviours the count is 4; with an empty list it is 1 and only the add row appears.
	 */
	public int getCount() {
		return behaviorBeans.size()+1;
	}

	/**
	 * Positions map straight onto the behaviour list, so only positions below behaviorBeans.size()
	 * have an item here.
	 */
	public Object getItem(int position) {
		return behaviorBeans.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView( final int position, View convertView,
			ViewGroup parent) {

		final ViewHolder holder;
		// Listeners are attached only when a view is first inflated. They read the row position
		// from the view's tag instead of capturing it, because a recycled view later shows other
		// rows.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.addstar_item, null);

			holder = new ViewHolder();
			holder.iv_behaviour = (ImageView) convertView
					.findViewById(R.id.iv_behaviour);
			holder.iv_pinglun = (ImageView) convertView
					.findViewById(R.id.iv_pinglun);
			holder.tv_behaviour = (TextView) convertView
					.findViewById(R.id.tv_behaviour);
			holder.tv_starNum = (TextView) convertView
					.findViewById(R.id.tv_starNum);
			holder.tv_rewardContent = (TextView) convertView
					.findViewById(R.id.tv_rewardContent);
			holder.iv_star1 = (AddStarImageView) convertView
					.findViewById(R.id.iv_star1);
			holder.iv_star2 = (AddStarImageView) convertView
					.findViewById(R.id.iv_star2);
			holder.iv_star3 = (AddStarImageView) convertView
					.findViewById(R.id.iv_star3);
			holder.iv_star4 = (AddStarImageView) convertView
					.findViewById(R.id.iv_star4);
			holder.iv_star5 = (AddStarImageView) convertView
					.findViewById(R.id.iv_star5);
			holder.iv_star6 = (AddStarImageView) convertView
					.findViewById(R.id.iv_star6);
			holder.iv_star7 = (AddStarImageView) convertView
					.findViewById(R.id.iv_star7);
			holder.fl_addstar=(RelativeLayout)convertView.findViewById(R.id.rl_addstar);
			// doAfterLogin passes the tapped comment icon to gotoPostFeedActivity. The icon's tag,
			// "name#type", is set for behaviour rows further down in getView.
			holder.iv_pinglun.setOnClickListener(new Listeners.LoginOnViewClickListener() {
                @Override
                protected void doAfterLogin(View v) {
                    gotoPostFeedActivity(v);
                }
            });
			holder.iv_behaviour.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int orientation=mContext.getResources()
							.getConfiguration().orientation;
					if(orientation==Configuration.ORIENTATION_PORTRAIT){
						// The tag is the position written on every bind, so a recycled view opens
						// the behaviour it currently shows. The click does nothing in landscape.
						int pos = Integer.parseInt(v.getTag().toString());
						clickBehaviour(pos);
					}
				}
			});
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Resets the comment icon so a recycled view drops the highlight from its previous row.
		// Behaviour rows set it again from today's key below.
		holder.iv_pinglun.setBackgroundResource(R.drawable.pinglun);
		holder.iv_behaviour.setTag(position);
		int orientation=mContext.getResources()
				.getConfiguration().orientation;
		// These views are looked up on every bind, and only in portrait. In landscape the holder
		// keeps whatever an earlier portrait bind stored.
		if(orientation==Configuration.ORIENTATION_PORTRAIT){
			holder.rl_data = (LinearLayout)convertView.findViewById(R.id.rl_data);
			holder.ib_add = (ImageButton )convertView.findViewById(R.id.iv_add);
			holder.iv_addtishi = (ImageView )convertView.findViewById(R.id.iv_addtishi);
			holder.ll_add = (LinearLayout )convertView.findViewById(R.id.ll_add);

			// The add button uses btn_add2 until the "addbehavior_button" flag is set by the first
			// add tap. It also uses btn_add2 whenever the list is empty, whatever the flag says.
			if(holder.ib_add!=null){
				if(behaviorBeans.size()>0){
					if(!SharedPreferencesUtil.getBoolean("addbehavior_button",false)){
						holder.ib_add.setBackgroundResource(R.drawable.btn_add2);
					}
					else{
						holder.ib_add.setBackgroundResource(R.drawable.btn_add1);
					}
				}
				else{
					holder.ib_add.setBackgroundResource(R.drawable.btn_add2);
				}
			}
            
            // Swaps which layout part is visible. With 3 behaviours, positions 0 to 2 show the
            // star row and position 3 shows the add row.
            if(position<getCount()-1){
                holder.ll_add.setVisibility(View.GONE);
                holder.fl_addstar.setVisibility(View.VISIBLE);
            }
            else{
                holder.ll_add.setVisibility(View.VISIBLE);
                holder.fl_addstar.setVisibility(View.GONE);
            }
            // With no behaviours the add hint always shows. Otherwise it shows on the add row only
            // until the "addbehavior" flag is set by an add tap.
            if(behaviorBeans.size() == 0){
                holder.iv_addtishi.setVisibility(View.VISIBLE);
            }else if(position == behaviorBeans.size()){
                if(!SharedPreferencesUtil.getBoolean("addbehavior",false)){
                    holder.iv_addtishi.setVisibility(View.VISIBLE);
                }else{
                    holder.iv_addtishi.setVisibility(View.GONE);
                }
            }

		}
		// Behaviour row. Every index below is safe because position is less than the behaviour
		// count here.
		if(position < getCount() - 1){
			holder.tv_behaviour.setText(behaviorBeans.get(position).behName);
			String behaviourname = behaviorBeans.get(position).behName;
			// The type comes from the system-behaviour lookup keyed by the icon path. It is joined
			// to the name with '#' because gotoPostFeedActivity splits the tag on that character.
			String type = DbManager.getInstance(
					).getSystemHebaviourName(behaviorBeans.get(position).behurl);
			holder.iv_pinglun.setTag(behaviourname+"#"+type);

			String strChildid = "";
			if(childBean == null){
				strChildid = "";
			}
			else{
				strChildid = childBean.childId;
			}
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			Date curDate = new Date();
			String str = formatter.format(curDate);	
			// Builds a key of child id, behaviour name and today's date, joined by underscores,
			// for example "c1_Read_" followed by today's yyyy-MM-dd. check2 sets this key on any
			// star tap, so the highlighted icon means the behaviour was tapped today.
			String pinglunkey = strChildid+"_"+behaviourname+"_"+str;
			if(SharedPreferencesUtil.getBoolean(pinglunkey, false)){
				holder.iv_pinglun.setBackgroundResource(R.drawable.pinglun2);
			}
			else{
				holder.iv_pinglun.setBackgroundResource(R.drawable.pinglun);
			}

			// The super reward text wins only when useSuperReward is non-zero and the text is
			// non-empty. Otherwise the remark is shown.
			if((behaviorBeans.get(position).useSuperReward != 0 ) && (!TextUtils.isEmpty(behaviorBeans.get(position).super_reward))){
				holder.tv_rewardContent.setText(behaviorBeans.get(position).super_reward);
			}
			else{
				holder.tv_rewardContent.setText(behaviorBeans.get(position).remark);
			}
			String behName = behaviorBeans.get(position).behName;
			long starNum = DbManager.getInstance().queryStarSum(behName,
					behaviorBeans.get(position).childId);
			long tempBehaviourCup = DbManager.getInstance().queryCupByBehname(
					behaviorBeans.get(position).behName,
					behaviorBeans.get(position).childId);

			// The shown total is the larger of the star sum and ten per cup. For example, 13 stars
			// and 2 cups show 20, while 25 stars and 2 cups show 25. starClick repeats this rule
			// after each tap.
			if (starNum > (10L * tempBehaviourCup)) {
				holder.tv_starNum.setText(mContext
						.getString(R.string.goodbehaviour_starnums) + starNum);
			} else {
				holder.tv_starNum.setText(mContext
						.getString(R.string.goodbehaviour_starnums) + 10L * tempBehaviourCup);
			}

			// Listeners are rebuilt on every portrait bind because each one fixes this row's
			// position and one slot's date. In landscape the slots keep the listeners from an
			// earlier bind, and those listeners ignore clicks anyway.
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				// Slots run in reverse key order: slot 1 uses timestamps key 6 and slot 7 uses key
				// 0, matching the setDisplay calls below.
				holder.iv_star1.setOnClickListener(new KappOnClickListener(
						position, Tools.getDate(timestamps.get(6)), holder.tv_starNum,holder.iv_pinglun));
				holder.iv_star2.setOnClickListener(new KappOnClickListener(
						position, Tools.getDate(timestamps.get(5)), holder.tv_starNum,holder.iv_pinglun));
				holder.iv_star3.setOnClickListener(new KappOnClickListener(
						position, Tools.getDate(timestamps.get(4)), holder.tv_starNum,holder.iv_pinglun));
				holder.iv_star4.setOnClickListener(new KappOnClickListener(
						position, Tools.getDate(timestamps.get(3)), holder.tv_starNum,holder.iv_pinglun));
				holder.iv_star5.setOnClickListener(new KappOnClickListener(
						position, Tools.getDate(timestamps.get(2)), holder.tv_starNum,holder.iv_pinglun));
				holder.iv_star6.setOnClickListener(new KappOnClickListener(
						position, Tools.getDate(timestamps.get(1)), holder.tv_starNum,holder.iv_pinglun));
				holder.iv_star7.setOnClickListener(new KappOnClickListener(
						position, Tools.getDate(timestamps.get(0)), holder.tv_starNum,holder.iv_pinglun));
			}
			// setDisplay runs in both orientations, so landscape still draws each slot's star
			// state for its date.
			holder.iv_star1.setDisplay(behaviorBeans.get(position).childId,
					behaviorBeans.get(position).behName, Tools
							.getDate(timestamps.get(6)));
			holder.iv_star2.setDisplay(behaviorBeans.get(position).childId,
					behaviorBeans.get(position).behName, Tools
							.getDate(timestamps.get(5)));
			holder.iv_star3.setDisplay(behaviorBeans.get(position).childId,
					behaviorBeans.get(position).behName, Tools
							.getDate(timestamps.get(4)));
			holder.iv_star4.setDisplay(behaviorBeans.get(position).childId,
					behaviorBeans.get(position).behName, Tools
							.getDate(timestamps.get(3)));
			holder.iv_star5.setDisplay(behaviorBeans.get(position).childId,
					behaviorBeans.get(position).behName, Tools
							.getDate(timestamps.get(2)));
			holder.iv_star6.setDisplay(behaviorBeans.get(position).childId,
					behaviorBeans.get(position).behName, Tools
							.getDate(timestamps.get(1)));
			holder.iv_star7.setDisplay(behaviorBeans.get(position).childId,
					behaviorBeans.get(position).behName, Tools
							.getDate(timestamps.get(0)));
			String key = behaviorBeans.get(position).behurl;

			// A cached bitmap is reused unless it has been recycled. Otherwise the icon is decoded
			// from assets with behurl as the path, stored under that key, and shown. If opening
			// the asset throws IOException, the view keeps whatever image it had before.
			if((getImageCache(key)!=null)&&(!getImageCache(key).isRecycled())){
				holder.iv_behaviour.setImageBitmap(getImageCache(key));
			}
			else{
				try (InputStream in = mContext.getResources().getAssets().open(key)) {
					putImageCache(key, 
							BitmapFactory.decodeStream(in));
					holder.iv_behaviour.setImageBitmap(getImageCache(key));
				} catch (IOException e) {
					e.printStackTrace();
				}                
			}
		} else {
			// Add row in portrait: the click opens the editor and sets both flags, which hides the
			// add hint and switches the button image on the next bind.
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				holder.ib_add.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						clickAdd();
						holder.iv_addtishi.setVisibility(View.GONE);
                        if(!SharedPreferencesUtil.getBoolean("addbehavior",false)){
                            SharedPreferencesUtil.putBoolean("addbehavior", true);
                        }
                        if(!SharedPreferencesUtil.getBoolean("addbehavior_button",false)){
                            SharedPreferencesUtil.putBoolean("addbehavior_button", true);
                        }
					}
				});
			}

		}
		// In landscape the add row's whole view is hidden, leaving only behaviour rows.
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			convertView.setVisibility(View.VISIBLE);
		} else {
			if (position == getCount() - 1) {
				convertView.setVisibility(View.GONE);
			} else {
				convertView.setVisibility(View.VISIBLE);
			}
		}

		return convertView;
	}
	/**
	 * Holds the row's child views so getView skips repeated lookups. rl_data, ib_add, iv_addtishi
	 * and ll_add are filled only by portrait binds.
	 */
	public final class ViewHolder {
		LinearLayout rl_data;
		ImageView iv_behaviour,iv_addtishi;
		ImageView iv_pinglun;
		TextView tv_behaviour;
		TextView tv_starNum;
		TextView tv_rewardContent;
		AddStarImageView iv_star1;
		AddStarImageView iv_star2;
		AddStarImageView iv_star3;
		AddStarImageView iv_star4;
		AddStarImageView iv_star5;
		AddStarImageView iv_star6;
		AddStarImageView iv_star7;
		LinearLayout  ll_add;
		RelativeLayout fl_addstar;
		ImageButton  ib_add;
	}

	 /**
	  * One instance per star slot per bind. It keeps the row position, the slot's date string, and
	  * the total and comment views of that row.
	  */
	 class KappOnClickListener implements android.view.View.OnClickListener {
		private ImageView iv_pinglun;
		private int position;
		private String time;
		private TextView tv_starNum;
		

		public KappOnClickListener(int position, String time,
				TextView tv_starNum,ImageView iv_pinglun) {
			this.position = position;
			this.time = time;
			this.tv_starNum = tv_starNum;
			this.iv_pinglun=iv_pinglun;
		}

		@Override
		public void onClick(final View v) {
			int orientation = mContext.getResources()
					.getConfiguration().orientation;
			// Clicks in landscape do nothing. When MyAppliction reports the app as locked, the
			// star changes only if the verify window reports success. In both paths
			// DialogUtil.clickable must be true at the moment the star would change.
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				if (MyAppliction.getInstance().isLock) {
					MainActivity.mVerifyWindow.initPopuWindow(v);
					MainActivity.mVerifyWindow.setOnCompleteListener(new MultiplicationVerifyWindow.OnCompleteListener() {
						@Override
						public void onComplete(boolean isOK) {
							if(isOK && DialogUtil.clickable){
								starClick(v);
							}
						}
					});

				} 
				else {
				    if(DialogUtil.clickable){
				        starClick(v);
				    }
				}
			}
		}

        /**
         * Synchronised on this listener, so it only serialises repeated calls on the same slot.
         * check1 runs before addStar and quietly marks any hint whose threshold was already met.
         * check2 runs afterwards, so a hint is broadcast only on the tap that crosses its
         * threshold. For example, with a total of 6 a tap that makes 7 broadcasts the landscape
         * hint, but a total already at 7 only sets the flag.
         */
        private synchronized void starClick(final View v) {
            MyAppliction.getInstance().startTimer();
            check1();
            addStar(v, time, behaviorBeans.get(position).behName, tv_starNum,position);
            // Read again after addStar because it may have changed the counts. When addStar only
            // opened a dialog, this still reads the count from before the tap.
            long starNum = DbManager.getInstance().queryStarSum(behaviorBeans.get(position).behName,
                    behaviorBeans.get(position).childId);
            long tempBehaviourCup = DbManager.getInstance().queryCupByBehname(behaviorBeans.get(position).behName,
                    behaviorBeans.get(position).childId);
            String starNumStr;
            if (starNum > (10L * tempBehaviourCup)) {
                starNumStr = mContext.getString(R.string.goodbehaviour_starnums) + starNum;
            } else {
                starNumStr = mContext.getString(R.string.goodbehaviour_starnums)
                        + 10L * tempBehaviourCup;
            }
            tv_starNum.setText(starNumStr);
            check2(iv_pinglun, position);
        }

	}


	private void clickAdd(){
	    // Mode 0 opens BehaviourEdActivity for adding; clickBehaviour uses mode 1 with the behaviour to
	    // edit. The result comes back to MainActivity under BEHAVIOURED_REQUEST_CODE.
	    Intent intent = new Intent(mContext,BehaviourEdActivity.class);
		intent.putExtra("action_addedit_behaviour", 0);
		((MainActivity)mContext).startActivityForResult(intent,MainActivity.BEHAVIOURED_REQUEST_CODE);
		((Activity)mContext).overridePendingTransition(R.anim.activity_right_in ,R.anim.activity_left_out);
	}

	private void clickBehaviour(int position) {
		if(position<behaviorBeans.size()){
			Intent intent = new Intent(mContext,BehaviourEdActivity.class);
			intent.putExtra("action_addedit_behaviour", 1);
			intent.putExtra("behavior", behaviorBeans.get(position));
			((MainActivity)mContext).startActivityForResult(intent,MainActivity.BEHAVIOURED_REQUEST_CODE);
			((Activity)mContext).overridePendingTransition(R.anim.activity_right_in ,R.anim.activity_left_out);

		}
	}
	  /** 
     * @Title: check1 
     * @Description: 检测提示可以出现哪一个
     * @return void   
     */
    private void check1(){
    	  // Each behaviour's figure below is the larger of its star sum and ten per cup, the same
    	  // rule as the displayed total. Each loop stops as soon as its threshold is reached.
    	  long tempBehaviourStar;
          long starNumSum =0;
    	//检测是否显示登录提示
		if(SharedPreferencesUtil.isLogin()&&(!SharedPreferencesUtil.getBoolean("logintishi"))){
			  SharedPreferencesUtil.putBoolean("logintishi",true);//用户登录过后就不会再显示
		}
		// The threshold is any non-zero figure: one star or one cup on any behaviour sets the flag
		// here without a broadcast.
		if(!SharedPreferencesUtil.getBoolean("logintishi")&&(!SharedPreferencesUtil.isLogin())){
	        for(int i=0;i<getCount()-1;i++){
					    long starNum = 0;
					    starNum = (DbManager.getInstance().queryStarSum(behaviorBeans.get(i).behName,
							behaviorBeans.get(i).childId));
					    long tempBehaviourCup = DbManager.getInstance().queryCupByBehname(
							behaviorBeans.get(i).behName,
							behaviorBeans.get(i).childId);
					    tempBehaviourStar = starNum > (10L * tempBehaviourCup) ? starNum:(10L * tempBehaviourCup);
						starNumSum += tempBehaviourStar;
						if(starNumSum>0){
							break;
						}
	        }
	        if(starNumSum>=1){
				SharedPreferencesUtil.putBoolean("logintishi",true);//用户登录过后就不会再显示
	        }
		}

		//检测横屏是否可以显示
		if(!SharedPreferencesUtil.getBoolean("hengping")){
	        starNumSum =0;
	        for(int i=0;i<getCount()-1;i++){
					    long starNum = 0;
					    starNum = (DbManager.getInstance().queryStarSum(behaviorBeans.get(i).behName,
							behaviorBeans.get(i).childId));
					    long tempBehaviourCup = DbManager.getInstance().queryCupByBehname(
							behaviorBeans.get(i).behName,
							behaviorBeans.get(i).childId);
					    tempBehaviourStar = starNum > (10L * tempBehaviourCup) ? starNum:(10L * tempBehaviourCup);
						starNumSum += tempBehaviourStar;
						if(starNumSum>=7){
							break;
						}
	        }
	        if(starNumSum>=7){
				SharedPreferencesUtil.putBoolean("hengping",true);
	        }
		}
        
		//检测评论气泡是否显示
		if(!SharedPreferencesUtil.getBoolean("pinglun_qipao")){
	        starNumSum =0;
	        for(int i=0;i<getCount()-1;i++){
					    long starNum = 0;
					    starNum = (DbManager.getInstance().queryStarSum(behaviorBeans.get(i).behName,
							behaviorBeans.get(i).childId));
					    long tempBehaviourCup = DbManager.getInstance().queryCupByBehname(
							behaviorBeans.get(i).behName,
							behaviorBeans.get(i).childId);
					    tempBehaviourStar = starNum > (10L * tempBehaviourCup) ? starNum:(10L * tempBehaviourCup);
						starNumSum += tempBehaviourStar;
						if(starNumSum>=2){
							break;
						}
	        }
	        if(starNumSum>=2){
				SharedPreferencesUtil.putBoolean("pinglun_qipao",true);
	        }
     	}
    }
    /**
     * Uses the same three thresholds as check1, but for each flag still unset it broadcasts the
     * matching action to the main activity and then sets the flag. At the end it marks today's
     * comment key for the tapped row and highlights that row's comment icon.
     */
    private void check2(ImageView iv_pinglun,int position){
        long tempBehaviourStar;
        long starNumSum =0;
		//检测是否显示登录了显示气泡
		if(!SharedPreferencesUtil.getBoolean("logintishi")&&(!SharedPreferencesUtil.isLogin())){
	        for(int i=0;i<getCount()-1;i++){
					    long starNum = 0;
					    starNum = (DbManager.getInstance().queryStarSum(behaviorBeans.get(i).behName,
							behaviorBeans.get(i).childId));
					    long tempBehaviourCup = DbManager.getInstance().queryCupByBehname(
							behaviorBeans.get(i).behName,
							behaviorBeans.get(i).childId);
					    tempBehaviourStar = starNum > (10L * tempBehaviourCup) ? starNum:(10L * tempBehaviourCup);
						starNumSum += tempBehaviourStar;
						if(starNumSum>0){
							break;
						}
	        }
	        if(starNumSum>=1){
				// The broadcast goes out before the flag is written, so it is sent once, on the
				// tap that first meets the threshold.
				mContext.sendBroadcast(new Intent("action_mainactivity_login_tishi_show"));
				SharedPreferencesUtil.putBoolean("logintishi",true);//用户登录过后就不会再显示
	        }
		}

		//检测是否显示横屏了弹出气泡
		if(!SharedPreferencesUtil.getBoolean("hengping")){
	        starNumSum =0;
	        for(int i=0;i<getCount()-1;i++){
					    long starNum = 0;
					    starNum = (DbManager.getInstance().queryStarSum(behaviorBeans.get(i).behName,
							behaviorBeans.get(i).childId));
					    long tempBehaviourCup = DbManager.getInstance().queryCupByBehname(
							behaviorBeans.get(i).behName,
							behaviorBeans.get(i).childId);
					    tempBehaviourStar = starNum > (10L * tempBehaviourCup) ? starNum:(10L * tempBehaviourCup);
						starNumSum += tempBehaviourStar;
						if(starNumSum>=7){
							break;
						}
	        }
	        if(starNumSum>=7){
				// Reached only when check1 left the flag unset, so the figure here includes the
				// effect of the tap just made.
				mContext.sendBroadcast(new Intent("action_mainactivity_hengping_tishi_show"));
				SharedPreferencesUtil.putBoolean("hengping",true);
	        }
		}

		//检测是否显示评论气泡了显示气泡
		if(!SharedPreferencesUtil.getBoolean("pinglun_qipao")){
	        starNumSum =0;
	        for(int i=0;i<getCount()-1;i++){
					    long starNum = 0;
					    starNum = (DbManager.getInstance().queryStarSum(behaviorBeans.get(i).behName,
							behaviorBeans.get(i).childId));
					    long tempBehaviourCup = DbManager.getInstance().queryCupByBehname(
							behaviorBeans.get(i).behName,
							behaviorBeans.get(i).childId);
					    tempBehaviourStar = starNum > (10L * tempBehaviourCup) ? starNum:(10L * tempBehaviourCup);
						starNumSum += tempBehaviourStar;
						if(starNumSum>=2){
							break;
						}
	        }
	        if(starNumSum>=2){
				SharedPreferencesUtil.putBoolean("pinglun_qipao",true);
				// The action string goes to the main activity's receiver. The flag is already set,
				// so later taps skip this loop.
				mContext.sendBroadcast(new Intent("action_mainactivity_pinglun_tishi_show"));
	        }
		}
		//检测缺省
		String behaviourname = behaviorBeans.get(position).behName;
		String strChildid = "";
		if(childBean == null){
			strChildid = "";
		}
		else{
			strChildid = childBean.childId;
		}

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date();
		String str = formatter.format(curDate);	
		String pinglunkey = strChildid+"_"+behaviourname+"_"+str;
		// The icon is changed only the first time the key is set each day. Later taps that day
		// leave it as it is.
		if(!SharedPreferencesUtil.getBoolean(pinglunkey,false)){
			SharedPreferencesUtil.putBoolean(pinglunkey,true);
			iv_pinglun.setBackgroundResource(R.drawable.pinglun2);
		}
    }


	/** 
	 * @Title: addStar 
	 * @Description: 添加星星颗数 
	 * @param @param v
	 * @param @param time
	 * @param @param position
	 * @return void   
	 */
	private void addStar(final View v, final String time, final String beh_name
			, final TextView tv_starNum,int position) {

		// The tapped slot's star type chooses the action. Type 0 goes through the add and
		// threshold paths, type 1 is rewritten as type 1 in the database, and type 2 deletes that
		// date's star.
		int StarType = ((AddStarImageView) v).getStarType();
		// The child id falls back to an empty string when there is no child or the child has no
		// id. It comes from childBean, not from the behaviour row.
		String childid = "";
		if(childBean == null){
			childid = "";
		}
		else{
			childid = childBean.childId;
		}
		if(childid == null){
			childid = "";
		}
		String currentBehName = behaviorBeans.get(position).behName;
		// Uses the same total rule as the display: the larger of the star sum and ten per cup.
		long star = DbManager.getInstance().queryStarSum(currentBehName,childid);
		long cup = DbManager.getInstance().queryCupByBehname(currentBehName,childid);
		if(star<(cup*10L)){
			star = cup * 10L;
		}
		// The behaviour's sync flag is parsed as a number minus one. For example, "20" gives 19.
		// Parsing throws if the stored text is not numeric.
		long superStar = Long.parseLong(DbManager.getInstance().queryBehaviorSyncflagByChildid(
				behaviorBeans.get(position)))-1L;
		long noLockStar = DbManager.getInstance().queryNoLockStar(beh_name,childid);
        // Decision table for type 0. With the super reward off, 9 or more unlocked stars open
        // dialog mode 0; otherwise the star is added directly. With it on, both conditions give
        // mode 2, unlocked ≥ 9 alone gives mode 0, star ≥ superStar alone gives mode 1, and
        // neither adds directly. For example, 4 unlocked stars and star 19 against a superStar of
        // 19 give mode 1.
        if(StarType == 0){
            if(behaviorBeans.get(position).useSuperReward == 0){
                if(noLockStar>=9L){
                    String alert = "<b><font color='#444444'>\u5df2\u7ecf\u8fbe\u5230</font><font  color='#47C9F1'>10</font><font  color='#444444'>\u9897\u661f\u661f\u4e86\uff01</font></b><br><b><font color='#444444'>\n\u786e\u5b9a\u7ed9\u4e88\u5b69\u5b50\u5956\u676f\u5417\uff1f</font></b><br><small><font color='#666666'><small>(\u786e\u5b9a\u4e4b\u540e\u76f8\u5e94\u768410\u9897\u661f\u661f\u5c06\u65e0\u6cd5\u4fee\u6539) </small></font></small>";
                    // The dialog receives the slot, date, name, total label, mode, row and
                    // behaviour. It also receives this adapter and the fragment, so any later
                    // change to the star is left to DialogUtil.
                    DialogUtil.showBtnDialog(((AddStarImageView) v), time, beh_name , alert, tv_starNum, 0, position, mContext, behaviorBeans.get(position), this,goodBehaviourFragment);
                }else{
                    Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.scale_enlarge);
                    ((AddStarImageView) v).setAnimation(anim);
                    ((AddStarImageView) v).startAnimation(anim);
                    // Stores a type-0 star for this child, behaviour and slot date. setDisplay
                    // then redraws the slot from the saved state, and the add sound plays.
                    DbManager.getInstance().addStar(childid,beh_name,0,time);
                    ((AddStarImageView) v).setDisplay(childid, beh_name, time);
                    new SoundUtils().play(SoundUtils.ADD_STAR);
                }
            }else if((noLockStar>=9L)&&(star>=superStar)){
                // The HTML body is built from string resources plus a highlighted 10, and is
                // handed to the dialog to display.
                String alert = "<b><font  color='#444444'>"+ mContext.getString(R.string.goodbehaviour_dialog_content_1)+"</font><font  color='#47C9F1'>10" + 
                		"</font><font  color='#444444'>"+ mContext.getString(R.string.goodbehaviour_dialog_content_2)+"</font></b><br><b><font  color='#444444'>\n"+
                		mContext.getString(R.string.goodbehaviour_dialog_content_3)+"</font></b><br><small><font  color='#666666'>" +
                		"<small>("+ mContext.getString(R.string.goodbehaviour_dialog_content_4) +") </small></font></small>";
                DialogUtil.showBtnDialog(((AddStarImageView) v), time, beh_name , alert, tv_starNum, 2, position, mContext, behaviorBeans.get(position), this,goodBehaviourFragment);
            }else if(noLockStar>=9L){
                String alert = "<b><font  color='#444444'>"+ mContext.getString(R.string.goodbehaviour_dialog_content_1)+"</font><font  color='#47C9F1'>10" + 
                		"</font><font  color='#444444'>"+ mContext.getString(R.string.goodbehaviour_dialog_content_2)+"</font></b><br><b><font  color='#444444'>\n"+
                		mContext.getString(R.string.goodbehaviour_dialog_content_3)+"</font></b><br><small><font  color='#666666'>" +
                		"<small>("+ mContext.getString(R.string.goodbehaviour_dialog_content_4) +") </small></font></small>";
                DialogUtil.showBtnDialog(((AddStarImageView) v), time, beh_name , alert, tv_starNum, 0, position, mContext, behaviorBeans.get(position), this,goodBehaviourFragment );
            }else if(star>=superStar){
                String alert = "<font color='#444444'>"+ mContext.getString(R.string.goodbehaviour_dialog_content_5)+"</font>";
                DialogUtil.showBtnDialog(((AddStarImageView) v), time, beh_name , alert, tv_starNum, 1, position, mContext, behaviorBeans.get(position), this,goodBehaviourFragment);
            }else{
                Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.scale_enlarge);
                ((AddStarImageView) v).setAnimation(anim);
                ((AddStarImageView) v).startAnimation(anim);
                DbManager.getInstance().addStar(childid,beh_name,0,time);
                ((AddStarImageView) v).setDisplay(childid, beh_name, time);
                new SoundUtils().play(SoundUtils.ADD_STAR);
            }
		}else if (StarType == 1 ) {

            Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.scale_enlarge);
            ((AddStarImageView) v).setAnimation(anim);
            ((AddStarImageView) v).startAnimation(anim);
            // Rewrites the existing star's type for this date instead of adding a row, and plays
            // the remove sound.
            DbManager.getInstance().updateStarType(childid,time,beh_name,1);
            ((AddStarImageView) v).setDisplay(childid, beh_name, time);
            new SoundUtils().play(SoundUtils.REMOVE_STAR);
		} else if(StarType == 2 ){

            Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.scale_shrink);
            ((AddStarImageView) v).setAnimation(anim);
            ((AddStarImageView) v).startAnimation(anim);
            // Deletes the star for this date with the shrink animation. No sound is played on this
            // path.
            DbManager.getInstance().dltStar(childid, time, beh_name);
            ((AddStarImageView) v).setDisplay(childid, beh_name, time);
		}
	}

	/**
	 * Works only in portrait and only for a tagged icon. The tag splits into the behaviour name at
	 * index 0 and the type at index 1. Every path that reaches an activity switches the main tab
	 * host to tab 3 and opens the topic detail screen. It then saves the behaviour name and a flag
	 * to preferences and opens the post-feed screen.
	 */
	private void gotoPostFeedActivity(final View v) {
		int orientation = mContext.getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			// A view with no tag gives an empty string, so it does nothing.
			String tag = v.getTag() == null ? "": v.getTag().toString();
			if (tag.length() > 0) {
				Bundle bundle = new Bundle();
				String[] strs = tag.split("#");
				String beh_type = strs[1];
				Topic topic = null;
				// Custom behaviours have no topic: topic detail opens with a null topic, and the
				// post screen gets the behaviour name.
				if(mContext.getString(R.string.behaviour_custom).equals(beh_type)){
				    if(mContext instanceof Activity){
				    	((MainActivity)mContext).getTabHost().setCurrentTab(3);
				        Intent intent = new Intent();
				        ComponentName comp = new ComponentName(mContext, TopicDetailActivity.class);
				        intent.setComponent(comp);
				        intent.putExtra("topic", topic);
				        ((Activity)mContext).startActivity(intent);
				    }
                    SharedPreferencesUtil.putString("current_child_behaviour_name", strs[0]);
                    SharedPreferencesUtil.putBoolean("isfromGoodBehaviourFragment",true);
                    Intent intent11 = new Intent(mContext,PostFeedActivity.class);
                    intent11.putExtras(bundle);
                    intent11.putExtra("behaviour_name_by_postedfeeds", strs[0]);
                    mContext.startActivity(intent11);
                }else{
    				// A non-empty title is matched against the names in MainActivity.TopicList,
    				// and the first match is bundled. If nothing matches, the topic stays null,
    				// and the post screen still gets an empty behaviour name.
    				String topic_title = DataUtil.getTopicText(beh_type,true);
    				if(!"".equals(topic_title)){
    					for(Topic top :MainActivity.TopicList){
    						if(topic_title.equals(top.name)){
    							bundle.putParcelable("topic", top);
    							topic = top;
    							break;
    						}
    					}
    					if(mContext instanceof Activity){
                            ((MainActivity)mContext).getTabHost().setCurrentTab(3);
	    					Intent intent = new Intent();
	    			        ComponentName comp = new ComponentName(mContext, TopicDetailActivity.class);
	    			        intent.setComponent(comp);
	    			        intent.putExtra("topic", topic);
	    			        ((Activity)mContext).startActivity(intent);
    					}
                        SharedPreferencesUtil.putString("current_child_behaviour_name", strs[0]);
                        SharedPreferencesUtil.putBoolean("isfromGoodBehaviourFragment",true);
    					Intent intent1 = new Intent(mContext,PostFeedActivity.class);
    					intent1.putExtras(bundle);
    					intent1.putExtra("behaviour_name_by_postedfeeds", "");
    					mContext.startActivity(intent1);
    				}
    				else{
                        // No topic title for this type falls back to the same steps as the custom
                        // path, including passing the behaviour name.
                        if(mContext instanceof Activity){
                        	((MainActivity)mContext).getTabHost().setCurrentTab(3);
    				        Intent intent = new Intent();
    				        ComponentName comp = new ComponentName(mContext, TopicDetailActivity.class);
    				        intent.setComponent(comp);
    				        intent.putExtra("topic", topic);
    				        ((Activity)mContext).startActivity(intent);
                        }
                        SharedPreferencesUtil.putString("current_child_behaviour_name", strs[0]);
                        SharedPreferencesUtil.putBoolean("isfromGoodBehaviourFragment",true);
						Intent intent12 = new Intent(mContext,PostFeedActivity.class);
    					intent12.putExtras(bundle);
						intent12.putExtra("behaviour_name_by_postedfeeds", strs[0]);
						mContext.startActivity(intent12);
    				}
				}
			}
		}
	}

    /**
     * Backed by the caller's map, so icons decoded here stay available to other users of that map.
     */
    @Override
    public Bitmap getImageCache(String key) {
        return behaviourIconCache.get(key);
    }

    @Override
    public void putImageCache(String key, Bitmap object) {
        behaviourIconCache.put(key, object);
    }
    
    /**
     * Does nothing: the bitmaps stay in the caller's map. getView checks isRecycled before reusing
     * one.
     */
    @Override
    public  void recycleImageCache(){
        
    }

    public SparseArray<Long> getTimestamps() {
        return timestamps;
    }

    /**
     * Replaces the slot dates. Rows already on screen keep their old dates and listeners until
     * they are bound again.
     */
    public void setTimestamps(SparseArray<Long> timestamps) {
        this.timestamps = timestamps;
    }

    public ChildBean getChildBean() {
        return childBean;
    }

    /**
     * The child set here supplies the id for addStar writes and for today's comment keys.
     * Displayed totals still use each behaviour's own childId.
     */
    public void setChildBean(ChildBean childBean) {
        this.childBean = childBean;
    }
}
