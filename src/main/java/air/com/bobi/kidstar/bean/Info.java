/*
 * Name and score of one transcript item; the setters return this, so new
 * Info().setName(n).setValue(v) chains.
 */
package air.com.bobi.kidstar.bean;

/**
 * 成绩单上的一项：名称和分数。
 */
public class Info {
	public String name;
	public int value;

	public Info setName(String name) {
		this.name = name;
		return this;
	}

	public Info setValue(int value) {
		this.value = value;
		return this;
	}
}
