package air.com.bobi.kidstar.bean;

import java.io.Serializable;

/**
 * 宝宝信息，对应表 children。Serializable: passed between screens as the Intent extra "child".
 */
public class ChildBean implements Serializable {
	private static final long serialVersionUID = 1L;

	public int id;
	/** child_id, e.g. "userid_1"; the default child is "00000000" */
	public String childId;
	public String childNickname;
	/** "1" girl, "0" boy */
	public String sex;
	/** y-M-d */
	public String birthday;
	/** bound device accounts of classes 1..3, "" when unbound */
	public String bobi1;
	public String bobi2;
	public String bobi3;
	public String time;
	/** local path of the head image */
	public String child_icon;
	public String isValid;
	/** upload version counter, sent as "version" */
	public String syncversion;

	public ChildBean() {
	}

	/**
	 * One row of a downloaded children.csv, in column order. syncflag is not kept: nothing writes it
	 * back.
	 */
	public ChildBean(String childId, String childNickname, String sex, String birthday, String bobi1, String bobi2, String bobi3, String time,
			String child_icon, String isValid, String syncflag, String syncversion) {
		this.childId = childId;
		this.childNickname = childNickname;
		this.sex = sex;
		this.birthday = birthday;
		this.bobi1 = bobi1;
		this.bobi2 = bobi2;
		this.bobi3 = bobi3;
		this.time = time;
		this.child_icon = child_icon;
		this.isValid = isValid;
		this.syncversion = syncversion;
	}
}
