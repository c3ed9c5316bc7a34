package air.com.bobi.kidstar.bean;

/**
 * 家长（登录用户），对应表 appuser。
 */
public class UserBean {
	/** phone number, "wechat_"/"sina_"/"qq_" + openid, or the default "000000" */
	public String userid;
	public String nickname;
	/** sent to the server only, not kept in appuser */
	public String password;
	/** local path of the head image */
	public String head;
	/** 0 man, 1 woman */
	public int sex;
	/** 1 WeChat, 2 Sina, 3 QQ, 4 phone account */
	public int type;
	public String time;
	/** column isValid */
	public String is_valid;
	public String syncflag;
}
