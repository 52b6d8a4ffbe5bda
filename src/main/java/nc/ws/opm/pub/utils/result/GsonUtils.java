/*
 * Converts JSON through one shared Gson built with serializeNulls, so null fields and map values
 * are written as null instead of being dropped.
 */
package nc.ws.opm.pub.utils.result;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * 请求与返回的JSON转换；UFDateTime、UFDate、UFBoolean 以文本读写
 */
public class GsonUtils {

	private static final Gson GSON = new GsonBuilder().serializeNulls().create();

	public static <T> T fromJson(String json, Class<T> clazz) {
		return GSON.fromJson(json, clazz);
	}

	public static String toJson(Object obj) {
		return GSON.toJson(obj);
	}
}
