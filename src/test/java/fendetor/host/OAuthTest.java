/*
 * Drives the OAuth flow end to end: the authorize URL and its refusals, sign-in through the host
 * form with the login page as Referer, and the token URL. The token URL is tried with the
 * authorization_code, client_credentials, password and refresh_token grants, each on both token
 * URLs. codeFromSignIn runs authorize and then sign-in to obtain a one-time code.
 * HostTestSupport.token encrypts the secret and signs a source string specific to each grant, with
 * {secret} replaced. Token checks also call OAuth2ServiceImpl directly inside this process.
 */
package fendetor.host;

import static fendetor.host.HostTestSupport.call;
import static fendetor.host.HostTestSupport.encrypt;
import static fendetor.host.HostTestSupport.newApp;
import static fendetor.host.HostTestSupport.opm;
import static fendetor.host.HostTestSupport.pkOf;
import static fendetor.host.HostTestSupport.token;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import nc.ws.opm.oauth.pojo.NccConfigCenterConst;
import nc.ws.opm.oauth.service.impl.OAuth2ServiceImpl;
import nc.ws.opm.pub.exception.BizException;
import nc.ws.opm.pub.utils.security.compress.CompressUtil;

import org.junit.jupiter.api.Test;

/** Authorize, sign-in through the OAuth filter, the grants, token checks. */
class OAuthTest {

	/**
	 * Redirect target for every app; it is never contacted, only compared in Location headers and
	 * index URLs.
	 */
	private static final String CB = "http://localhost:9/cb";

	/**
	 * Both token URLs must behave alike, so the token tests loop over them.
	 */
	private static final String[] TOKEN_URLS = { "/fendetor/opm/accesstoken", "/opm/accesstoken" };

	/**
	 * Only redirect_uri is encoded; the client id and response type go in raw.
	 */
	private static String authorizeQuery(String clientId, String responseType, String redirect) {
		return "/fendetor/opm/authorize?client_id=" + clientId + "&response_type=" + responseType + "&redirect_uri="
				+ URLEncoder.encode(redirect, StandardCharsets.UTF_8);
	}

	private static String codeFromSignIn(JsonObject app) throws Exception {
		// Redirects are not followed, so Location is the login page URL carrying the state, which
		// the sign-in then sends as Referer.
		HostTestSupport.Reply get = call("GET", authorizeQuery(app.get("app_id").getAsString(), "code", CB), null, null);
		HostTestSupport.Reply signIn = HostTestSupport.signIn("admin", "Admin@123", get.header("Location"));
		String index = signIn.json().getAsJsonObject("data").get("index").getAsString();
		// The sign-in reply names the callback with a code appended; the code is everything after
		// "code=", so ...cb?code=ab12 gives ab12.
		assertTrue(index.matches(CB + "\\?code=\\w+"), index);
		return index.substring(index.indexOf("code=") + "code=".length());
	}

	/**
	 * The message returned when the groupcode is not a group the user shares.
	 */
	private static final String NOT_SHARED = "The parameter groupcode is not a group shared by the parameter usercode, please confirm the parameter!";

	@Test
	void authorizeGetRedirectsToLoginPageWithState() throws Exception {
		JsonObject app = newApp(null);
		HostTestSupport.Reply reply = call("GET", authorizeQuery(app.get("app_id").getAsString(), "code", CB), null, null);
		assertEquals(302, reply.status);
		String location = reply.header("Location");
		assertTrue(location.contains("/fendetor/resources/uap/rbac/login/main/index.html?client_id="), location);
		// The state is twenty word characters and follows the encoded redirect_uri.
		assertTrue(location.matches(".*&redirect_uri=" + URLEncoder.encode(CB, StandardCharsets.UTF_8) + "&state=\\w{20}"), location);
	}

	@Test
	void authorizeGetRefusals() throws Exception {
		String appId = newApp(null).get("app_id").getAsString();
		assertEquals("应用未被授权", call("GET", authorizeQuery("nosuchapp", "code", CB), null, null).json().get("message").getAsString());
		assertEquals("response_type只支持code，授权码模式",
				call("GET", authorizeQuery(appId, "token", CB), null, null).json().get("message").getAsString());
		assertEquals("redirect_uri参数不合法",
				call("GET", authorizeQuery(appId, "code", "not a url"), null, null).json().get("message").getAsString());
	}

	@Test
	void authorizePostRedirectsWithCodeAndRefusesWrongPassword() throws Exception {
		String query = authorizeQuery(newApp(null).get("app_id").getAsString(), "code", CB);
		String location = call("GET", query, null, null).header("Location");
		// Repeats the authorize URL as a POST, adding the state that the GET issued.
		String path = query + "&state=" + location.substring(location.indexOf("&state=") + "&state=".length());
		String login = "{\"username\":\"admin\",\"password\":\"Admin@123\",\"datasource\":\"design\"}";
		// A wrong password fails without using up the state, because the right password succeeds
		// with it next.
		HostTestSupport.Reply reply = call("POST", path, "application/json", "{\"username\":\"admin\",\"password\":\"bad\",\"datasource\":\"design\"}");
		assertEquals("登录失败", reply.json().get("message").getAsString());
		reply = call("POST", path, "application/json", login);
		assertEquals(302, reply.status);
		assertTrue(reply.header("Location").matches(CB + "\\?code=\\w+&state=\\w{20}"), reply.header("Location"));
		// A second POST with the same state, and a POST with no state, both get the
		// tampered-redirect message, so each state serves one successful sign-in.
		assertEquals("redirect_uri被篡改", call("POST", path, "application/json", login).json().get("message").getAsString());
		assertEquals("redirect_uri被篡改", call("POST", query, "application/json", login).json().get("message").getAsString());
	}

	@Test
	void signInThroughOAuthFilterGivesCodeAndRefusesTamperedRedirect() throws Exception {
		JsonObject app = newApp(null);
		assertFalse(codeFromSignIn(app).isEmpty());
		// A callback that already has a query gets the code joined with & instead of ?.
		String withQuery = call("GET", authorizeQuery(app.get("app_id").getAsString(), "code", CB + "?x=1"), null, null).header("Location");
		String index = HostTestSupport.signIn("admin", "Admin@123", withQuery).json().getAsJsonObject("data").get("index").getAsString();
		assertTrue(index.matches(CB + "\\?x=1&code=\\w+"), index);
		String location = call("GET", authorizeQuery(app.get("app_id").getAsString(), "code", CB), null, null).header("Location");
		// A refused sign-in body is a JSON string holding gzip data in Base64, which is decoded
		// here to read rslCode 1.
		String refused = HostTestSupport.signIn("admin", "bad", location).body;
		assertEquals("1", JsonParser.parseString(CompressUtil.gzipDecompress(new Gson().fromJson(refused, String.class)))
				.getAsJsonObject().getAsJsonObject("data").get("rslCode").getAsString());
		// Putting another host in place of the encoded redirect_uri in the Referer is refused.
		HostTestSupport.Reply reply = HostTestSupport.signIn("admin", "Admin@123", location.replace(URLEncoder.encode(CB, StandardCharsets.UTF_8), "http%3A%2F%2Fevil%3A9%2Fcb"));
		assertEquals("redirect_uri被篡改", reply.json().get("message").getAsString());
	}

	@Test
	void tokenByAuthorizationCodeOnBothUrls() throws Exception {
		JsonObject app = newApp(null);
		for (String url : TOKEN_URLS) {
			String code = codeFromSignIn(app);
			// For this grant the signed source is code, redirect URI, app id and secret, joined in
			// that order.
			JsonObject reply = token(url, app, code + CB + app.get("app_id").getAsString() + "{secret}",
					"grant_type", "authorization_code", "code", code, "redirect_uri", CB);
			assertTrue(reply.get("success").getAsBoolean(), reply.toString());
			JsonObject data = reply.getAsJsonObject("data");
			for (String key : new String[] { "access_token", "refresh_token", "expires_in", "security_key" }) {
				assertTrue(data.has(key), key);
			}
			JsonObject again = token(url, app, code + CB + app.get("app_id").getAsString() + "{secret}",
					"grant_type", "authorization_code", "code", code, "redirect_uri", CB);
			// Reusing the same code is refused, so each code yields one token.
			assertEquals("请求未被授权", again.get("message").getAsString());
		}
	}

	@Test
	void tokenByClientCredentialsWithGroupCheck() throws Exception {
		JsonObject app = newApp(null);
		String id = app.get("app_id").getAsString();
		for (String url : TOKEN_URLS) {
			JsonObject data = token(url, app, id + "{secret}", "grant_type", "client_credentials").getAsJsonObject("data");
			// Without a user or a group, client_credentials gives the same value for the access
			// token and the refresh token.
			assertEquals(data.get("access_token"), data.get("refresh_token"));
			JsonObject shared = token(url, app, id + "{secret}", "grant_type", "client_credentials", "groupcode", "G01");
			assertTrue(shared.get("success").getAsBoolean(), shared.toString());
			String refresh = shared.getAsJsonObject("data").get("refresh_token").getAsString();
			// The refresh grant signs the app id, the secret and the refresh token.
			JsonObject renewed = token(url, app, id + "{secret}" + refresh, "grant_type", "refresh_token", "refresh_token", refresh)
					.getAsJsonObject("data");
			// A repeated request returns the existing access token instead of a new one. For G01
			// that is the token the refresh issued, so the refresh replaced the token kept for
			// that group.
			assertEquals(data.get("access_token"), token(url, app, id + "{secret}", "grant_type", "client_credentials")
					.getAsJsonObject("data").get("access_token"));
			assertEquals(renewed.get("access_token"), token(url, app, id + "{secret}", "grant_type", "client_credentials", "groupcode", "G01")
					.getAsJsonObject("data").get("access_token"));
			JsonObject notShared = token(url, app, id + "{secret}", "grant_type", "client_credentials", "groupcode", "G02");
			// Without a usercode, G01 is accepted and G02 is refused.
			assertEquals(NOT_SHARED, notShared.get("message").getAsString());
		}
	}

	@Test
	void groupCheckTakesTheSignedInUserAndTheOwnGroupOfAUserWithoutShares() throws Exception {
		// Adds user2, who has no share rows and whose own group is the one coded G02 in the
		// assertions below.
		HostTestSupport.execute("design", "merge into sm_user key (cuserid) values ('1001US00000000000003', 'user2', 'No shares',"
				+ " 'e86f78a8a3caf0b60d8e74e5942aa6d86dc150cd3c03338aef25b7d2d7e3acc7', 0, '0001GR00000000000002')");
		JsonObject app = newApp(null);
		String id = app.get("app_id").getAsString();
		for (String url : TOKEN_URLS) {
			// With usercode user2, G02 passes as that user's own group and G01 is refused, so the
			// check uses the given user.
			assertTrue(token(url, app, id + "{secret}", "grant_type", "client_credentials", "usercode", "user2", "groupcode", "G02")
					.get("success").getAsBoolean());
			assertEquals(NOT_SHARED, token(url, app, id + "{secret}", "grant_type", "client_credentials", "usercode", "user2",
					"groupcode", "G01").get("message").getAsString());
			// The password grant signs app id, secret, user name and plain password, while the
			// form carries the password encrypted. The group check then uses the signed-in admin
			// instead of the usercode field, so G02 is refused.
			assertEquals(NOT_SHARED, token(url, app, id + "{secret}adminAdmin@123", "grant_type", "password", "username", "admin",
					"password", encrypt(app.get("public_key").getAsString(), "Admin@123"), "usercode", "user2", "groupcode", "G02")
					.get("message").getAsString());
		}
	}

	@Test
	void builtInConfigCentreAppTakesItsOwnKeysAndGroupsOfTheRequestsDataSource() throws Exception {
		// The app's id, secret and public key come from the constant and are put into a JSON
		// object shaped like a stored app, so that token can use them.
		NccConfigCenterConst centre = NccConfigCenterConst.NCC_CONFIG_CENTER;
		JsonObject app = new JsonObject();
		app.addProperty("app_id", centre.getClientId());
		app.addProperty("app_secret", centre.getClientSecret());
		app.addProperty("public_key", centre.getPublicKey());
		// The token is issued for the usercode given, as checkToken shows below.
		JsonObject reply = token(TOKEN_URLS[1], app, centre.getClientId() + "{secret}", "grant_type", "client_credentials", "usercode", "admin");
		assertTrue(reply.get("success").getAsBoolean(), reply.toString());
		assertEquals("admin", new OAuth2ServiceImpl().checkToken(reply.getAsJsonObject("data").get("access_token").getAsString()).getUsername());
		// Shares G02 with admin only in data source design2. G02 is therefore refused under design
		// but accepted when dsname selects design2, because the later put replaces design in the
		// ordered form map.
		HostTestSupport.execute("design2", "merge into sm_user_share key (cuserid, pk_group) values ('1001US00000000000001', '0001GR00000000000002')");
		for (String url : TOKEN_URLS) {
			assertEquals(NOT_SHARED, token(url, app, centre.getClientId() + "{secret}", "grant_type", "client_credentials", "usercode", "admin",
					"groupcode", "G02").get("message").getAsString());
			assertTrue(token(url, app, centre.getClientId() + "{secret}", "grant_type", "client_credentials", "usercode", "admin",
					"dsname", "design2", "groupcode", "G02").get("success").getAsBoolean());
		}
	}

	@Test
	void tokenByPasswordThenRefreshRetiresOldAccessToken() throws Exception {
		JsonObject app = newApp(null);
		String id = app.get("app_id").getAsString();
		String key = app.get("public_key").getAsString();
		for (String url : TOKEN_URLS) {
			JsonObject data = token(url, app, id + "{secret}adminAdmin@123", "grant_type", "password", "username", "admin",
					"password", encrypt(key, "Admin@123")).getAsJsonObject("data");
			String access = data.get("access_token").getAsString();
			String refresh = data.get("refresh_token").getAsString();
			// checkToken resolves the access token to admin.
			assertEquals("admin", new OAuth2ServiceImpl().checkToken(access).getUsername());
			JsonObject renewed = token(url, app, id + "{secret}" + refresh, "grant_type", "refresh_token", "refresh_token", refresh)
					.getAsJsonObject("data");
			// The refresh issues a new access token; the old one then fails checkToken with
			// BizException while the new one passes.
			assertNotEquals(access, renewed.get("access_token").getAsString());
			assertThrows(BizException.class, () -> new OAuth2ServiceImpl().checkToken(access));
			new OAuth2ServiceImpl().checkToken(renewed.get("access_token").getAsString());
		}
	}

	@Test
	void tokenRefusals() throws Exception {
		JsonObject app = newApp(null);
		String id = app.get("app_id").getAsString();
		// A signature over a source that lacks the secret fails verification.
		assertEquals("Failed to verify signature for get token",
				token(TOKEN_URLS[0], app, id + "forged", "grant_type", "client_credentials").get("message").getAsString());
		JsonObject wrongSecret = app.deepCopy();
		wrongSecret.addProperty("app_secret", "00000000000000000000");
		// Both the signature and the encrypted secret use the wrong secret, and the request is
		// refused as unauthorized.
		assertEquals("Third-party applications are not authorized",
				token(TOKEN_URLS[1], wrongSecret, id + "{secret}", "grant_type", "client_credentials").get("message").getAsString());
		JsonObject update = app.deepCopy();
		update.addProperty("pk_thirdapp", pkOf(app.get("code").getAsString()));
		// Once the update sets enablestate to 3, the token URL blocks the app.
		update.addProperty("enablestate", 3);
		assertTrue(opm("/thirdapp/updateThirdApp", update.toString()).get("success").getAsBoolean());
		assertTrue(token(TOKEN_URLS[0], app, id + "{secret}", "grant_type", "client_credentials").get("message").getAsString()
				.endsWith("has disabled，this request is blocked!"));
	}
}
