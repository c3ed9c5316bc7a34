package air.com.bobi.kidstar.bean;

import java.io.Serializable;

/**
 * 宝宝的行为，对应表 behavior。Serializable: passed to the edit and honour screens as the Intent
 * extra "behavior".
 */
public class BehaviorBean implements Serializable {
	private static final long serialVersionUID = 1L;

	public String childId;
	public String behName;
	/** column beh_icon: asset file name */
	public String behurl;
	/** 0 system behaviour, 1 own */
	public int type;
	/** column superReward: the special reward's text */
	public String super_reward;
	/** 1 when the special reward is set */
	public int useSuperReward;
	public int starnum;
	/** column cupName */
	public String cupname;
	/** 1 in use, 0 removed */
	public int isUse;
	/** yyyy-MM-dd HH:mm:ss, when the behaviour was started */
	public String time;
	/** column remarksContent */
	public String remark;
	/** the star total that wins the special reward; null keeps the column's value */
	public String syncflag;

	public BehaviorBean() {
	}

	/**
	 * One row of a downloaded behavior.csv, in column order. isValid is not kept: insertBehavior
	 * does not write it.
	 */
	public BehaviorBean(String childId, String behName, int type, String remark, String super_reward, int useSuperReward, int starnum,
			String cupname, int isUse, String time, String behurl, String isValid, String syncflag) {
		this.childId = childId;
		this.behName = behName;
		this.type = type;
		this.remark = remark;
		this.super_reward = super_reward;
		this.useSuperReward = useSuperReward;
		this.starnum = starnum;
		this.cupname = cupname;
		this.isUse = isUse;
		this.time = time;
		this.behurl = behurl;
		this.syncflag = syncflag;
	}
}
