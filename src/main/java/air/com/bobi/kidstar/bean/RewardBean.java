package air.com.bobi.kidstar.bean;

/**
 * 杯子或特别奖励，对应表 reward。
 */
public class RewardBean {
	public int id;
	public String childId;
	/** column behName */
	public String beh_name;
	public String rewardContent;
	/** "0" cup, "1" special reward */
	public String issuperreward;
	/** column cupName */
	public String cupname;
	/** column cId: "0" until exchanged, then the exchange group */
	public String cid;
	/** null keeps the column default */
	public String starnum;
	public String time;

	public RewardBean() {
	}

	/** A new reward, not yet exchanged. */
	public RewardBean(String childId, String beh_name, String rewardContent, String issuperreward, String cupname) {
		this(childId, beh_name, rewardContent, issuperreward, cupname, null);
	}

	/** A new reward won with starnum stars, not yet exchanged. */
	public RewardBean(String childId, String beh_name, String rewardContent, String issuperreward, String cupname, String starnum) {
		this.childId = childId;
		this.beh_name = beh_name;
		this.rewardContent = rewardContent;
		this.issuperreward = issuperreward;
		this.cupname = cupname;
		this.cid = "0";
		this.starnum = starnum;
	}

	/**
	 * One row of a downloaded reward.csv, in column order. isValid and syncflag are not kept:
	 * insertReward does not write them.
	 */
	public RewardBean(String childId, String beh_name, String rewardContent, String issuperreward, String cupname, String cid, String starnum,
			String time, String isValid, String syncflag) {
		this(childId, beh_name, rewardContent, issuperreward, cupname, starnum);
		this.cid = cid;
		this.time = time;
	}
}
