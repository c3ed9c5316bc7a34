/*
 * Shows the two reward dialogs. One method plays a sound on a background thread, picks the share
 * cup icon, and fills a RewardDialog before showing it. The other keeps a single AskRewardDialog
 * in a static field, dismisses any earlier one before building the next, and lowers the shared
 * clickable flag. Both methods lock on the class, so the dismiss-and-replace step cannot
 * interleave between threads.
 */
package air.com.bobi.kidstar.controller.utils;

import air.com.bobi.kidstar.MyAppliction;
import air.com.bobi.kidstar.adapter.LvAddStarAdapter;
import air.com.bobi.kidstar.bean.BehaviorBean;
import air.com.bobi.kidstar.dialog.AskRewardDialog;
import air.com.bobi.kidstar.dialog.RewardDialog;
import air.com.bobi.kidstar.fragment.GoodBehaviourFragment;
import air.com.bobi.kidstar.tools.Tools;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bobi.kidstar.R;

public class DialogUtil {

	/**
	 * Holds the ask-reward dialog now open, so the next request can dismiss it before replacing
	 * it.
	 */
	private static AskRewardDialog askRewardDialog = null;//申请奖励弹窗
	/**
	 * showBtnDialog sets this to false; nothing in this class sets it back to true.
	 */
	public static boolean clickable = true;//是否可以点击

	public synchronized static void showRewardDialog(Context _context,
			final int _rewardType, int _position, String _shareCupName,
			String _rewardsContent, int _rewardsImageId) {

		// play() runs on its own thread, so the caller goes straight on to build and show the
		// dialog.
		new Thread() {
			@Override
			public void run() {
				super.run();
				MyAppliction.getInstance().play();
			}
		}.start();

		//获取分享的奖杯图标，判断得到的分享内容是否非一般的奖杯
		int _resId = Tools.getCupIcon(_shareCupName, Tools.CupIcon.share);// 一般奖杯
		// The special reward image tebiejiangli1 always gets the fixed icon tebiejiang4. Any other
		// image keeps the share icon looked up from the cup name.
		if (R.drawable.tebiejiangli1 != _rewardsImageId) {
			// 当奖励不为特别奖励
			_resId = Tools.getCupIcon(_shareCupName, Tools.CupIcon.share);
		} else {
			// 特别奖杯图标
			_resId = R.drawable.tebiejiang4;
		}

		RewardDialog _rewardDialog = new RewardDialog(_context);
		_rewardDialog.setRewardType(_rewardType);
		_rewardDialog.setPosition(_position);
		_rewardDialog.setRewardsImageId(_rewardsImageId);
		_rewardDialog.setResId(_resId);
		_rewardDialog.setShareCupName(_shareCupName);
		_rewardDialog.setRewardsContent(_rewardsContent);
		_rewardDialog.show();
	}

	/**
	 * 点击按钮，开启申请奖励提示弹窗
	 */
	public synchronized static void showBtnDialog(View addStarImageView,
			String time, String beh_name, String msg, TextView tvStarNum,
			int rewardType, int position, Context context, BehaviorBean bean,
			LvAddStarAdapter adapter, GoodBehaviourFragment goodBehaviourFragment) {
		//如果申请奖励弹窗不为空，则关闭弹窗，重新对弹窗赋值
		if (askRewardDialog != null) {
			askRewardDialog.dismiss();
			askRewardDialog = null;
		}
		clickable = false;
		askRewardDialog = new AskRewardDialog(context, addStarImageView, time,
				beh_name, msg, tvStarNum, rewardType, position, bean, adapter,
				goodBehaviourFragment);
		askRewardDialog.show();
	}
}
