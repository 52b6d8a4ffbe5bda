/*
 * Drives interface tests over HTTP. getTokenByPWD posts a signed password-grant form to the token
 * path, and InvokeService posts a JSON body, encrypted unless the level is L0, with access_token
 * and client_id headers. Both hand off to post, which opens one HttpURLConnection per call, writes
 * the body with a fixed length and passes the reply stream to read. The class keeps no state
 * between calls, so the caller parses the token reply itself and passes the resulting map to
 * InvokeService.
 */
package fendetor.api.testcase.base;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

import nc.ws.opm.pub.utils.security.SHA256Util;
import nc.ws.opm.pub.utils.security.SecurityUtil;

/**
 * 接口测试辅助方法：读取文件、获取token、调用接口。
 * Requests go through HttpURLConnection and use UTF-8; the reply body is returned as text for
 * error statuses too.
 */
public class ApiHelper {

	/**
	 * baseurl and this path are joined by plain concatenation, so baseurl should carry no trailing
	 * slash.
	 */
	private static final String TOKEN_URL = "/fendetor/opm/accesstoken";

	private static final String FORM_CONTENT_TYPE = "application/x-www-form-urlencoded;charset=UTF-8";

	private static final String JSON_CONTENT_TYPE = "application/json;charset=UTF-8";

	// 不加密的安全级别
	private static final String SEC_LEVEL_L0 = "L0";

	private ApiHelper() {
	}

	/**
	 * 读取文件全部内容（UTF-8）
	 * 
	 * @param path
	 * @return
	 * @throws IOException
	 */
	public static String readFile(String path) throws IOException {
		// Reads the whole file into memory at once; a missing file throws NoSuchFileException,
		// which is an IOException.
		return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
	}

	/**
	 * 密码模式获取token，返回服务端应答内容
	 * 
	 * @param baseurl
	 *            服务器基本路径
	 * @param pubKey
	 *            应用公钥
	 * @param appid
	 * @param secret
	 * @param user
	 * @param pw
	 * @param ds
	 *            数据源
	 * @return
	 * @throws Exception
	 */
	public static String getTokenByPWD(String baseurl, String pubKey, String appid, String secret, String user,
			String pw, String ds) throws Exception {
		// 签名：source = appid + secret + user + pw，key为去掉换行的公钥
		String key = pubKey.replaceAll("\r|\n", "");
		// The parts are joined with no separator: appid "a", secret "b", user "c" and pw "d" sign
		// as "abcd", and a null pw becomes the text "null".
		String source = appid + secret + user + pw;
		// The stripped key is both appended to source and passed as the second argument, while the
		// unstripped pubKey is still the one used for encryption below.
		String signature = SHA256Util.getSHA256(source + key, key);

		// LinkedHashMap keeps insertion order, so the form fields are sent in exactly this order.
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("grant_type", "password");
		params.put("client_id", appid);
		// Only the secret and the password go through SecurityUtil.pubEncrypt; appid, user and ds
		// are sent as given.
		params.put("client_secret", SecurityUtil.pubEncrypt(pubKey, secret));
		params.put("username", user);
		params.put("password", SecurityUtil.pubEncrypt(pubKey, pw));
		params.put("dsname", ds);
		params.put("signature", signature);

		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// Puts the separator before every pair except the first.
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
			// A null value, such as a null ds, still sends its key, as "dsname=" with an empty
			// value.
			if (entry.getValue() != null) {
				form.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		}

		Map<String, String> headers = new LinkedHashMap<String, String>();
		headers.put("Content-Type", FORM_CONTENT_TYPE);
		return post(baseurl + TOKEN_URL, headers, form.toString());
	}

	/**
	 * 调用接口，返回服务端应答内容
	 * 
	 * @param baseurl
	 *            服务器基本路径
	 * @param url
	 *            接口路径
	 * @param appid
	 * @param token
	 *            getTokenByPWD应答中的data
	 * @param json
	 *            接口参数
	 * @param secLevel
	 *            安全级别，L0时不加密
	 * @param pubKey
	 *            应用公钥
	 * @return
	 * @throws Exception
	 */
	public static String InvokeService(String baseurl, String url, String appid, Map<String, String> token,
			String json, String secLevel, String pubKey) throws Exception {
		// token由Gson解析而来，值不一定是String
		Object accessToken = token == null ? null : ((Map<?, ?>) token).get("access_token");

		Map<String, String> headers = new LinkedHashMap<String, String>();
		headers.put("Content-Type", JSON_CONTENT_TYPE);
		// The header is left out when token is null or has no access_token entry; String.valueOf
		// turns a non-string value, such as a number, into text.
		if (accessToken != null) {
			headers.put("access_token", String.valueOf(accessToken));
		}
		if (appid != null) {
			headers.put("client_id", appid);
		}

		// Only an exact, case-sensitive "L0" skips encryption; null, "l0" or any other level sends
		// the JSON through SecurityUtil.pubEncrypt.
		String body = SEC_LEVEL_L0.equals(secLevel) ? json : SecurityUtil.pubEncrypt(pubKey, json);
		return post(baseurl + url, headers, body);
	}

	/**
	 * POST请求，返回应答内容（错误状态时读取错误流）
	 */
	private static String post(String url, Map<String, String> headers, String body) throws IOException {
		// disconnect in the finally block releases the connection whether the exchange succeeds or
		// throws.
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			for (Map.Entry<String, String> entry : headers.entrySet()) {
				conn.setRequestProperty(entry.getKey(), entry.getValue());
			}
			// A null body is sent as zero bytes.
			byte[] data = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
			// Fixed-length streaming sends Content-Length from the UTF-8 byte count without
			// buffering the body inside the connection; it must be set before getOutputStream is
			// called.
			conn.setFixedLengthStreamingMode(data.length);
			try (OutputStream out = conn.getOutputStream()) {
				out.write(data);
			}

			int status = conn.getResponseCode();
			// getInputStream throws for statuses of 400 and above, so those replies are read from
			// the error stream and a 401 or 500 body comes back as text.
			InputStream in = status >= HttpURLConnection.HTTP_BAD_REQUEST ? conn.getErrorStream() : conn.getInputStream();
			return read(in);
		} finally {
			conn.disconnect();
		}
	}

	private static String read(InputStream in) throws IOException {
		// getErrorStream can return null, for example when the error reply has no body, and that
		// becomes an empty string.
		if (in == null) {
			return "";
		}
		try (InputStream input = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = input.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			// Decoding once at the end keeps intact any multi-byte UTF-8 character that falls
			// across two 4096-byte reads.
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		}
	}

}
