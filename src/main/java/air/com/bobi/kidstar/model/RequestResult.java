/*
 * Pairs one request's status code and body, both held as strings and both replaceable through the
 * setters.
 */
package air.com.bobi.kidstar.model;

/**
 * 网络请求结果：code 为 HTTP 状态码（如 "200"），失败时为 "-1"；data 为返回内容或错误说明。
 */
public class RequestResult {
	private String code;
	private String data;

	public RequestResult(String code, String data) {
		this.code = code;
		this.data = data;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
