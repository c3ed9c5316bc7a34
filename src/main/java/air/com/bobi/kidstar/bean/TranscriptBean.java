/*
 * One class type's transcript: account, type, progress, one idea item, and item lists for today
 * and for all time. setType returns this so it can chain after construction, while the other
 * setters return nothing. The lists are stored as passed, not copied, so later changes by the
 * caller show here.
 */
package air.com.bobi.kidstar.bean;

import java.util.List;

/**
 * 一个班型（type）的成绩单。
 */
public class TranscriptBean {
	private String account;
	private String type;
	private int progress;
	private Info idea;
	private List<Info> info_today;
	private List<Info> info_all;

	public void setAccount(String account) {
		this.account = account;
	}

	public String getType() {
		return type;
	}

	public TranscriptBean setType(String type) {
		this.type = type;
		return this;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public Info getIdea() {
		return idea;
	}

	public void setIdea(Info idea) {
		this.idea = idea;
	}

	public List<Info> getInfo_today() {
		return info_today;
	}

	public void setInfo_today(List<Info> info_today) {
		this.info_today = info_today;
	}

	public List<Info> getInfo_all() {
		return info_all;
	}

	public void setInfo_all(List<Info> info_all) {
		this.info_all = info_all;
	}
}
