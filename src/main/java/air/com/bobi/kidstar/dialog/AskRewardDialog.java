/*
 * Asks, after a star tap on a behavior, whether to grant a reward, and records the outcome through
 * DbManager. onCreate builds the view and binds three buttons. Yes adds a star and, depending on
 * rewardType, stores cup and/or special-reward rows, closes this dialog and opens
 * DialogUtil.showRewardDialog. Minus adds a star with a different flag and refreshes the star
 * label, and no only closes. The click handlers read the instance fields when clicked, so setters
 * called before a click change what that click writes.
 */
package air.com.bobi.kidstar.dialog;

import air.com.bobi.kidstar.MyAppliction;
import air.com.bobi.kidstar.adapter.LvAddStarAdapter;
import air.com.bobi.kidstar.bean.BehaviorBean;
import air.com.bobi.kidstar.bean.RewardBean;
import air.com.bobi.kidstar.controller.utils.DialogUtil;
import air.com.bobi.kidstar.db.DbManager;
import air.com.bobi.kidstar.fragment.GoodBehaviourFragment;
import air.com.bobi.kidstar.tools.Tools;
import air.com.bobi.kidstar.view.AddStarImageView;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bobi.kidstar.R;

public class AskRewardDialog extends AlertDialog {
	/**
	 * Held as a plain View but cast to AddStarImageView in the special-reward and minus paths, so
	 * any other view type there throws ClassCastException.
	 */
	private View addStarImageView;
	private String time;
	private String beh_name;
	private String msg;
	private TextView tvStarNum;
	/**
	 * Selects the yes branch: 0 grants a cup, 1 a special reward, 2 both; any other value only
	 * adds the star.
	 */
	private int rewardType;
	private int position;
	private Context context;
	private BehaviorBean bean;
	private LvAddStarAdapter adapter;
	private GoodBehaviourFragment goodBehaviourFragment;
	public AskRewardDialog(Context context,View addStarImageView,String time,String beh_name,String msg,TextView tvStarNum,int type,int position,BehaviorBean bean,LvAddStarAdapter adapter,GoodBehaviourFragment goodBehaviourFragment) {
		super(context);
		this.addStarImageView=addStarImageView;
		this.time=time;
		this.beh_name=beh_name;
		this.msg=msg;
		this.tvStarNum=tvStarNum;
		this.rewardType=type;
		this.position=position;
		this.context=context;
		this.bean=bean;
		this.adapter=adapter;
		this.goodBehaviourFragment=goodBehaviourFragment;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 得到加载view的布局，以便初始化控件
		LinearLayout llayout = new LinearLayout(context);
		final View view = this.getLayoutInflater().inflate(
				R.layout.addstar_dialog, null);
		// Fixes the dialog width at the screen width minus 60 px, e.g. 1020 px on a 1080-px
		// screen; the wrapping llayout is the parent that applies these LayoutParams.
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		android.view.ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(
				dm.widthPixels - 60, LinearLayout.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(params);
		llayout.addView(view);
		setContentView(llayout);
		this.setCanceledOnTouchOutside(false);
		// Back closes the question as the no button does, so star taps work again.
		setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				DialogUtil.clickable = true;
			}
		});

		TextView tv_msg = (TextView) view.findViewById(R.id.tv_msg);
		Button btn_yes=(Button) view.findViewById(R.id.btn_yes);
		Button btn_no=(Button) view.findViewById(R.id.btn_no);
		Button btn_minus=(Button) view.findViewById(R.id.btn_minus);

		// msg is parsed as HTML, so tags such as font color and br render as styling rather than
		// text.
		tv_msg.setText(Html.fromHtml(msg));
		final DbManager dbManager = DbManager.getInstance();

		btn_yes.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A missing child bean and a null field both end as an empty string, so DbManager
				// always gets a non-null id; childName below follows the same rule.
				String childId = "";
				if (MyAppliction.getInstance().getChildBean() == null) {
					childId = "";
				} else {
					childId = MyAppliction.getInstance().getChildBean().childId;
				}
				if (childId == null) {
					childId = "";
				}

				String childName = "";
				if (MyAppliction.getInstance().getChildBean() == null) {
					childName = "";
				} else {
					childName = MyAppliction.getInstance().getChildBean().childNickname;
				}
				if (childName == null) {
					childName = "";
				}
				// Every yes click records the star first, with flag 0, before any reward branch
				// runs; the minus button passes 1 instead.
				dbManager.addStar(childId, beh_name, 0, time);
				
				if (rewardType == 0) {// 是杯
					String rewardsContent = "恭喜 <font color='#47C9F1'>"
							+ childName
							+ "</font>小朋友 <font color='#47C9F1'>"
							+ bean.behName
							+ "</font>行为<br/>"
							+ "累计了 <font color='#47C9F1'>10</font>颗星星获得了奖杯";
					// Cup path: updateLock and the adapter refresh use the current child's id,
					// while the reward row takes bean.childId and the "0" kind, where
					// special-reward rows use "1".
					dbManager.updateLock(childId, beh_name);
					adapter.notifyDataSetChanged();
					RewardBean rewardBean = new RewardBean(bean.childId,
							bean.behName, bean.super_reward, "0",bean.cupname);
					Log.e("dialogutil", "=========>>"+rewardBean.id);
					dbManager.insertReward(rewardBean);
					// Closed before the reward dialog opens, so only the reward dialog stays on
					// screen.
					dismiss();

					int rewardsImageId = Tools.getCupIcon(
							bean.cupname, Tools.CupIcon.Big);

					DialogUtil.showRewardDialog(context, rewardType, position,
							bean.cupname, rewardsContent,
							rewardsImageId);
				} else if (rewardType == 1) {// 是特别奖励
					((AddStarImageView) addStarImageView).setDisplay(childId,
							beh_name, time);
					long starNum = dbManager.queryStarSum(bean.behName,
							bean.childId);
					long cupNum = dbManager.queryCupByBehname(
							bean.behName, bean.childId);
					// The label shows the larger of the stored star sum and ten per cup: with 23
					// stars and 3 cups it reads 30, with 35 stars and 3 cups it reads 35.
					if (starNum > cupNum * 10) {
						tvStarNum.setText("星星总数:" + starNum);
					} else {
						tvStarNum.setText("星星总数:" + cupNum * 10);
					}
					String super_reward = bean.super_reward;
					String rewardsContent = "恭喜 <font color='#47C9F1'>"
							+ childName
							+ "</font>小朋友 <font color='#47C9F1'>"
							+ bean.behName
							+ "</font>行为<br/>"
							+ "累计了 <font color='#47C9F1'>"+bean.starnum+"</font>颗星星，获得了<font color='#47C9F1'>特别奖励</font>:<br/>"
							+ super_reward;
					// The reward row carries the behavior's star count from
					// queryBehaviorStarnumChildid; useSuperReward is then cleared to 0 and saved
					// with updateBehavior.
					RewardBean rewardBean = new RewardBean(
							bean.childId, bean.behName, bean.super_reward,
							"1",bean.cupname,dbManager.queryBehaviorStarnumChildid(bean.childId, bean.behName));
					dbManager.insertReward(rewardBean);
					bean.useSuperReward=0;
					dbManager.updateBehavior(bean);
					dismiss();
					int rewardsImageId = R.drawable.tebiejiangli1;
					DialogUtil.showRewardDialog(context, rewardType, position,
							bean.cupname, rewardsContent,
							rewardsImageId);
				}else if(rewardType == 2){
					
					String super_reward;
					// The message shows only the first five characters of a longer reward plus an
					// ellipsis, e.g. a seven-character reward shows five characters and "..."; the
					// stored rows keep the full text.
					if (bean.super_reward.length()>5) {
							super_reward=bean.super_reward.substring(0, 5)+"...";
					}else{
						super_reward=bean.super_reward;
					}
					String rewardsContent = "恭喜 <font color='#47C9F1'>"
							+ childName
							+ "</font>小朋友 <font color='#47C9F1'>"
							+ bean.behName
							+ "</font>行为<br/>"
							+ "累计了普通 <font color='#47C9F1'>10</font>颗星星获得了奖杯<br/>"
							+"同时累计了<font color='#47C9F1'>"+bean.starnum+"</font>颗星星获得了<br/>"
							+ "<font color='#47C9F1'>特别奖励</font>:"+super_reward;
					// Combined path writes both rows, the special reward as "1" and, after the
					// lock, the cup as "0", and it shows the cup icon rather than the
					// special-reward image.
					RewardBean rewardBean = new RewardBean(
							bean.childId, bean.behName, bean.super_reward,
							"1",bean.cupname,dbManager.queryBehaviorStarnumChildid(bean.childId, bean.behName));
					dbManager.insertReward(rewardBean);
					bean.useSuperReward=0;
					dbManager.updateBehavior(bean);
					dbManager.updateLock(childId, beh_name);
					adapter.notifyDataSetChanged();
					RewardBean rewardBean1 = new RewardBean(bean.childId,
							bean.behName, bean.super_reward, "0",bean.cupname);
					dbManager.insertReward(rewardBean1);
					dismiss();
					int rewardsImageId = Tools.getCupIcon(
							bean.cupname, Tools.CupIcon.Big);

					DialogUtil.showRewardDialog(context, rewardType, position,
							bean.cupname, rewardsContent,
							rewardsImageId);
				}
				// Reached after every branch, including rewardType values that have no branch, and
				// then notifies goodBehaviourFragment when one was passed in.
				dismiss();
				if (goodBehaviourFragment != null) {
					goodBehaviourFragment.notifyvpDateSetChanged();
				}
			}
		});
		btn_no.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The no button, the minus button and Back all set DialogUtil.clickable back to
				// true after closing.
				dismiss();DialogUtil.clickable = true;
			}
		});
		btn_minus.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String childId = "";
				if (MyAppliction.getInstance().getChildBean() == null) {
					childId = "";
				} else {
					childId = MyAppliction.getInstance().getChildBean().childId;
				}
				if (childId == null) {
					childId = "";
				}
				// Minus stores the star with flag 1, then redraws the star view and applies the
				// same label rule as the special-reward path.
				dbManager.addStar(childId, beh_name , 1, time);
				((AddStarImageView)addStarImageView).setDisplay(childId, beh_name, time);
				long starNum = dbManager.queryStarSum(bean.behName, bean.childId);
				long cupNum = dbManager.queryCupByBehname(bean.behName, bean.childId);
				if (starNum>cupNum*10) {
					tvStarNum.setText("星星总数:"+starNum);
				} else {
					tvStarNum.setText("星星总数:"+cupNum*10);
				}
				dismiss();DialogUtil.clickable = true;
			}
		});

	}

	public View getAddStarImageView() {
		return addStarImageView;
	}

	public void setAddStarImageView(View addStarImageView) {
		this.addStarImageView = addStarImageView;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getBeh_name() {
		return beh_name;
	}

	public void setBeh_name(String beh_name) {
		this.beh_name = beh_name;
	}

	public String getMsg() {
		return msg;
	}

	/**
	 * msg is read only in onCreate, so a new message has no effect once the dialog has been shown.
	 */
	public void setMsg(String msg) {
		this.msg = msg;
	}

	public TextView getTvStarNum() {
		return tvStarNum;
	}

	public void setTvStarNum(TextView tvStarNum) {
		this.tvStarNum = tvStarNum;
	}

	public int getRewardType() {
		return rewardType;
	}

	public void setRewardType(int rewardType) {
		this.rewardType = rewardType;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}



	public BehaviorBean getBean() {
		return bean;
	}

	public void setBean(BehaviorBean bean) {
		this.bean = bean;
	}

	public LvAddStarAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(LvAddStarAdapter adapter) {
		this.adapter = adapter;
	}

	public GoodBehaviourFragment getGoodBehaviourFragment() {
		return goodBehaviourFragment;
	}

	public void setGoodBehaviourFragment(
			GoodBehaviourFragment goodBehaviourFragment) {
		this.goodBehaviourFragment = goodBehaviourFragment;
	}

	
	
	
}
