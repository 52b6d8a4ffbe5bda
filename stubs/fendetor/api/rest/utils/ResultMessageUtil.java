/*
 * Stand-in for the host platform: the reply of a REST resource, {success, code, message, data}.
 */
package fendetor.api.rest.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.LinkedHashMap;
import java.util.Map;

import nc.vo.pub.BusinessException;

import org.json.JSONString;

public class ResultMessageUtil {

	private static final Gson GSON = new GsonBuilder().serializeNulls().create();

	public static JSONString toJSON(Object data) {
		return reply(true, "0", null, data);
	}

	public static JSONString exceptionToJSON(Exception e) {
		String code = e instanceof BusinessException ? ((BusinessException) e).getErrorCodeString() : null;
		return reply(false, code == null || code.isEmpty() ? "1" : code, e.getMessage(), null);
	}

	private static JSONString reply(boolean success, String code, String message, Object data) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("success", success);
		map.put("code", code);
		map.put("message", message);
		map.put("data", data);
		String json = GSON.toJson(map);
		return () -> json;
	}
}
