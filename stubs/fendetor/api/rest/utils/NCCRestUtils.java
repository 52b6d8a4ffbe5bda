/*
 * Stand-in for the host platform: JSON helpers of the REST host.
 */
package fendetor.api.rest.utils;

import com.google.gson.Gson;

public class NCCRestUtils {

	public static Object fromJson(String json, Class<?> clazz) {
		return new Gson().fromJson(json, clazz);
	}
}
