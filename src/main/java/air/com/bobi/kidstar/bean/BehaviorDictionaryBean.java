package air.com.bobi.kidstar.bean;

/**
 * 行为模板（表 behaviorDictionary），或选择界面上一个宝宝已有的行为。
 */
public class BehaviorDictionaryBean {
	public String behName;
	/** column beh_icon: asset file name */
	public String behurl;
	/** column cupName */
	public String cupname;
	/** 0 system behaviour, 1 own */
	public int type;
	public String time;
	public int isUse;
	/** chosen on the selection screen */
	public boolean isSave;
}
