/*
 * Both public methods pass their values to a private toJSON, which fixes the key order with a
 * LinkedHashMap before Gson writes it.
 */
package nc.ws.opm.pub.utils.result;

import java.util.LinkedHashMap;
import java.util.Map;

import nc.vo.pub.BusinessException;

import org.apache.commons.lang3.StringUtils;

/**
 * 返回结果 {success, code, message, data}
 */
public class ResultMessage {

	public static String toJSON(Object data) {
		return toJSON(true, APIErrCodeEnum.SUCCESSCODE.getCode(), null, data);
	}

	/**
	 * 业务异常带上自己的错误码（为空时取业务异常码），其他异常取未知异常码
	 */
	public static String exceptionToJSON(Exception e) {
		String code = APIErrCodeEnum.UNKNOWNEXCCODE.getCode();
		if (e instanceof BusinessException) {
			String errCode = ((BusinessException) e).getErrorCodeString();
			// For example, BizException("E01", "x") gives code E01, a BusinessException with a
			// blank code gives 1, and an IllegalStateException gives 2.
			code = StringUtils.isBlank(errCode) ? APIErrCodeEnum.BUSINESSEXCCODE.getCode() : errCode;
		}
		// Errors carry null data and may carry a null message; serializeNulls keeps both keys in
		// the output.
		return toJSON(false, code, e.getMessage(), null);
	}

	private static String toJSON(boolean success, String code, String message, Object data) {
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("success", success);
		result.put("code", code);
		result.put("message", message);
		result.put("data", data);
		return GsonUtils.toJson(result);
	}
}
