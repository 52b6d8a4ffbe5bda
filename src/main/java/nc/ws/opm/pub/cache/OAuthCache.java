/*
 * Keeps six independent static ConcurrentHashMaps that live for the whole process and are shared
 * by every caller and thread. Each map has its own put and get, and most have a remove; nothing
 * expires, so an entry stays until it is removed or overwritten. ACCESSTOKEN maps an access token
 * to a refresh token, and a refresh token is also the key of REFRESHTOKEN, so a lookup can go from
 * one map to the other.
 */
package nc.ws.opm.pub.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 授权相关缓存（进程内）：授权码、access_token、refresh_token、应用用户的token、登录信息、重定向地址
 */
public class OAuthCache {

	private static final Map<String, Map<String, Object>> APPCODE = new ConcurrentHashMap<String, Map<String, Object>>();

	private static final Map<String, String> ACCESSTOKEN = new ConcurrentHashMap<String, String>();

	private static final Map<String, Map<String, Object>> REFRESHTOKEN = new ConcurrentHashMap<String, Map<String, Object>>();

	private static final Map<String, String> APPIDTOKEN = new ConcurrentHashMap<String, String>();

	private static final Map<String, Object> LOGININFO = new ConcurrentHashMap<String, Object>();

	private static final Map<String, String> REDIRECT_URI = new ConcurrentHashMap<String, String>();

	public static void put_appcode(String code, Map<String, Object> value) {
		// ConcurrentHashMap rejects null keys and values, so a null code or a null value throws
		// NullPointerException here and in the other plain puts.
		APPCODE.put(code, value);
	}

	public static Map<String, Object> get_appcode(String code) {
		// ConcurrentHashMap.get throws NullPointerException for a null key, so this getter and the
		// two like it return null instead; get_appidtoken, get_logininfo and get_redirect_uri have
		// no such check and throw.
		return code == null ? null : APPCODE.get(code);
	}

	public static void remove_appcode(String code) {
		APPCODE.remove(code);
	}

	public static void put_accesstoken(String accessToken, String refreshToken) {
		ACCESSTOKEN.put(accessToken, refreshToken);
	}

	public static String get_accesstoken(String accessToken) {
		return accessToken == null ? null : ACCESSTOKEN.get(accessToken);
	}

	public static void remove_accesstoken(String accessToken) {
		ACCESSTOKEN.remove(accessToken);
	}

	public static void put_refreshtoken(String refreshToken, Map<String, Object> value) {
		REFRESHTOKEN.put(refreshToken, value);
	}

	public static Map<String, Object> get_refreshtoken(String refreshToken) {
		return refreshToken == null ? null : REFRESHTOKEN.get(refreshToken);
	}

	public static void remove_refreshtoken(String refreshToken) {
		REFRESHTOKEN.remove(refreshToken);
	}

	/**
	 * This map has no remove method, so its entries persist until they are overwritten.
	 */
	public static void put_appidtoken(String key, String refreshToken) {
		APPIDTOKEN.put(key, refreshToken);
	}

	public static String get_appidtoken(String key) {
		return APPIDTOKEN.get(key);
	}

	public static void put_logininfo(String key, Object value) {
		// A null value removes the entry, because ConcurrentHashMap cannot hold null; this is also
		// the only way to delete login info.
		if (value == null) {
			LOGININFO.remove(key);
		} else {
			LOGININFO.put(key, value);
		}
	}

	public static Object get_logininfo(String key) {
		return LOGININFO.get(key);
	}

	public static void put_redirect_uri(String state, String redirectUri) {
		REDIRECT_URI.put(state, redirectUri);
	}

	public static String get_redirect_uri(String state) {
		return REDIRECT_URI.get(state);
	}

	public static void remove_redirect_uri(String state) {
		REDIRECT_URI.remove(state);
	}
}
