package air.com.bobi.kidstar.bean;

/**
 * 一天一个行为的星，对应表 addstar。
 */
public class AddStarBean {
	public String childId;
	public String behName;
	/** 0 star added, 1 star taken away */
	public int starType;
	/** 1 when already counted into a cup */
	public int islock;
	/** the day, yyyy-MM-dd */
	public String time;
	public String isValid;
	public String syncflag;

	public AddStarBean() {
	}

	/** One row of a downloaded addstar.csv, in column order. */
	public AddStarBean(String childId, String behName, int starType, int islock, String time, String isValid, String syncflag) {
		this.childId = childId;
		this.behName = behName;
		this.starType = starType;
		this.islock = islock;
		this.time = time;
		this.isValid = isValid;
		this.syncflag = syncflag;
	}
}
