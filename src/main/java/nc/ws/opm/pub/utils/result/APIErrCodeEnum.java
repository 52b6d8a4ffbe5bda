/*
 * Three result codes held as strings: 0 for success, and 1 and 2 for the error replies that
 * ResultMessage builds.
 */
package nc.ws.opm.pub.utils.result;

/**
 * 返回结果的错误码
 */
public enum APIErrCodeEnum {

	SUCCESSCODE("0"),

	BUSINESSEXCCODE("1"),

	UNKNOWNEXCCODE("2");

	private final String code;

	APIErrCodeEnum(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
