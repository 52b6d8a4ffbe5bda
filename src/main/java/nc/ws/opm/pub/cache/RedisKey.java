/*
 * Holds one fixed cache key string and returns it unchanged.
 */
package nc.ws.opm.pub.cache;

/**
 * 缓存的键
 */
public class RedisKey {

	private static final String API_AUTHORIZE_KEY = "opm_api_authorize";

	/**
	 * 应用的API授权，按app_id存放
	 */
	public static String getApiAuthorizeKey() {
		return API_AUTHORIZE_KEY;
	}
}
