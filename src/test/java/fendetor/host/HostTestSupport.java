package fendetor.host;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import fendetor.api.testcase.base.ApiHelper;
import nc.ws.opm.pub.utils.security.SHA256Util;
import nc.ws.opm.pub.utils.security.SecurityUtil;

/**
 * Starts the host stand-in once per test run, in-process on a free port, on in-memory databases, and
 * talks to it over HTTP.
 */
public class HostTestSupport {

	public static final String BASE;

	static {
		try {
			System.setProperty("host.jdbcUrl", "jdbc:h2:mem:%s;DB_CLOSE_DELAY=-1;MODE=MSSQLServer");
			System.setProperty("host.home", Files.createTempDirectory("host-home").toString());
			BASE = "http://localhost:" + HostServer.start(0).getConnector().getLocalPort();
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/** An HTTP reply. */
	public static class Reply {
		public int status;
		public String body;
		public Map<String, java.util.List<String>> headers;

		public JsonObject json() {
			return new Gson().fromJson(body, JsonObject.class);
		}

		public String header(String name) {
			return headers.containsKey(name) ? headers.get(name).get(0) : null;
		}
	}

	public static Reply call(String method, String path, String contentType, String body, String... headers) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(BASE + path).openConnection();
		con.setInstanceFollowRedirects(false);
		con.setRequestMethod(method);
		for (int i = 0; i + 1 < headers.length; i += 2) {
			con.setRequestProperty(headers[i], headers[i + 1]);
		}
		if (body != null) {
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", contentType);
			con.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		}
		Reply reply = new Reply();
		reply.status = con.getResponseCode();
		reply.headers = con.getHeaderFields();
		InputStream in = reply.status >= 400 ? con.getErrorStream() : con.getInputStream();
		reply.body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
		return reply;
	}

	/** POST of JSON to a management URL under /fendetor/opm, with the administrator's cookie. */
	public static JsonObject opm(String path, String json) throws IOException {
		return call("POST", "/fendetor/opm" + path, "application/json", json, "Cookie", adminCookie()).json();
	}

	public static String form(Map<String, String> fields) {
		return fields.entrySet().stream()
				.map(e -> e.getKey() + "=" + URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8))
				.collect(Collectors.joining("&"));
	}

	/** The host sign-in action; the Referer is the page a browser signs in from. */
	public static Reply signIn(String user, String password, String referer) throws IOException {
		return call("POST", HostServer.SIGN_IN, "application/x-www-form-urlencoded",
				form(Map.of("usercode", user, "password", password, "busicentercode", "01")), "Referer", referer);
	}

	/** The session cookie of a sign-in, as "nccloudsessionid=...". */
	public static String cookieOf(Reply reply) {
		String setCookie = reply.header("Set-Cookie");
		return setCookie == null ? null : setCookie.split(";")[0];
	}

	private static String adminCookie;

	public static synchronized String adminCookie() throws IOException {
		if (adminCookie == null) {
			adminCookie = cookieOf(signIn("admin", "Admin@123", BASE + "/login.html"));
			call("POST", "/fendetor/opm/login", "application/json",
					"{\"usercode\":\"admin\",\"password\":\"Admin@123\",\"datasourcename\":\"design\"}", "Cookie", adminCookie);
		}
		return adminCookie;
	}

	/** A new app registered through addThirdApp (level L4 unless given), as stored. */
	public static JsonObject newApp(String level) throws IOException {
		String code = "app" + UUID.randomUUID().toString().substring(0, 8);
		String levelField = level == null ? "" : ",\"security_level\":\"" + level + "\"";
		return opm("/thirdapp/addThirdApp", "{\"code\":\"" + code + "\",\"name\":\"" + code + "\",\"app_id\":\"" + code
				+ "\",\"user_code\":\"admin\"" + levelField + "}").getAsJsonObject("data");
	}

	/** A new app (level L4 unless given) related to one URI through relateApi4Test. */
	public static JsonObject relatedApp(String level, String uri) throws Exception {
		JsonObject app = newApp(level);
		opm("/thirdapp/relateApi4Test", "{\"pk_thirdapp\":\"" + pkOf(app.get("code").getAsString()) + "\",\"uris\":[\"" + uri + "\"]}");
		return app;
	}

	/** The data of a password-grant token of the app for admin, through ApiHelper. */
	@SuppressWarnings("unchecked")
	public static Map<String, String> passwordToken(JsonObject app) throws Exception {
		String reply = ApiHelper.getTokenByPWD(BASE, app.get("public_key").getAsString(), app.get("app_id").getAsString(),
				app.get("app_secret").getAsString(), "admin", "Admin@123", "design");
		return (Map<String, String>) new Gson().fromJson(reply, Map.class).get("data");
	}

	/** The signature the token URL checks: HMAC-SHA256 of source + key with the key, line breaks removed. */
	public static String sign(String source, String publicKey) {
		String key = publicKey.replaceAll("\r|\n", "");
		return SHA256Util.getSHA256(source + key, key);
	}

	public static String encrypt(String publicKey, String text) throws Exception {
		return SecurityUtil.pubEncrypt(publicKey, text);
	}

	/** Runs SQL on a data source. */
	public static void execute(String dataSource, String sql) throws SQLException {
		try (Connection con = DataSources.getConnection(dataSource); Statement st = con.createStatement()) {
			st.execute(sql);
		}
	}

	/** The primary key of an app, which no management URL shows. */
	public static String pkOf(String code) throws SQLException {
		try (Connection con = DataSources.getConnection("design");
				PreparedStatement ps = con.prepareStatement("select pk_thirdapp from opm_thirdapp where code = ?")) {
			ps.setString(1, code);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}

	/**
	 * A token request of the app, form-encoded, with its secret encrypted and the signature of
	 * source (which the caller builds for the grant; "{secret}" stands for the secret).
	 */
	public static JsonObject token(String url, JsonObject app, String source, String... fields) throws Exception {
		String publicKey = app.get("public_key").getAsString();
		String secret = app.get("app_secret").getAsString();
		Map<String, String> form = new java.util.LinkedHashMap<String, String>();
		form.put("client_id", app.get("app_id").getAsString());
		form.put("client_secret", encrypt(publicKey, secret));
		form.put("dsname", "design");
		for (int i = 0; i + 1 < fields.length; i += 2) {
			form.put(fields[i], fields[i + 1]);
		}
		form.put("signature", sign(source.replace("{secret}", secret), publicKey));
		return call("POST", url, "application/x-www-form-urlencoded", form(form)).json();
	}
}
