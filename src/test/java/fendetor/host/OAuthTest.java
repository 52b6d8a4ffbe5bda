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

import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import nc.ws.opm.oauth.pojo.NccConfigCenterConst;
import nc.ws.opm.oauth.service.impl.OAuth2ServiceImpl;
import nc.ws.opm.pub.exception.BizException;

import org.junit.jupiter.api.Test;

/** Jobs 19 to 26 and 29: authorize, sign-in through the OAuth filter, the grants, token checks. */
class OAuthTest {

	private static final String CB = "http://localhost:9/cb";

	private static final String[] TOKEN_URLS = { "/fendetor/opm/accesstoken", "/opm/accesstoken" };

	private static String authorizeQuery(String clientId, String responseType, String redirect) {
		return "/fendetor/opm/authorize?client_id=" + clientId + "&response_type=" + responseType + "&redirect_uri="
				+ URLEncoder.encode(redirect, StandardCharsets.UTF_8);
	}

	private static String codeFromSignIn(JsonObject app) throws Exception {
		HostTestSupport.Reply get = call("GET", authorizeQuery(app.get("app_id").getAsString(), "code", CB), null, null);
		HostTestSupport.Reply signIn = HostTestSupport.signIn("admin", "Admin@123", get.header("Location"));
		String index = signIn.json().getAsJsonObject("data").get("index").getAsString();
		assertTrue(index.startsWith(CB + "?"), index);
		return index.substring(index.indexOf("code%3D") + "code%3D".length());
	}

	@Test
	void authorizeGetRedirectsToLoginPageWithState() throws Exception {
		JsonObject app = newApp(null);
		HostTestSupport.Reply reply = call("GET", authorizeQuery(app.get("app_id").getAsString(), "code", CB), null, null);
		assertEquals(302, reply.status);
		String location = reply.header("Location");
		assertTrue(location.contains("/fendetor/resources/uap/rbac/login/main/index.html?client_id="), location);
		assertTrue(location.matches(".*&redirect_uri=" + CB + "&state=\\w{20}"), location);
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
		String path = authorizeQuery(newApp(null).get("app_id").getAsString(), "code", CB);
		HostTestSupport.Reply reply = call("POST", path, "application/json",
				"{\"username\":\"admin\",\"password\":\"Admin@123\",\"datasource\":\"design\"}");
		assertEquals(302, reply.status);
		assertTrue(reply.header("Location").matches(CB + "\\?code=\\w+"), reply.header("Location"));
		reply = call("POST", path, "application/json", "{\"username\":\"admin\",\"password\":\"bad\",\"datasource\":\"design\"}");
		assertEquals("登录失败", reply.json().get("message").getAsString());
	}

	@Test
	void signInThroughOAuthFilterGivesCodeAndRefusesTamperedRedirect() throws Exception {
		JsonObject app = newApp(null);
		assertFalse(codeFromSignIn(app).isEmpty());
		String location = call("GET", authorizeQuery(app.get("app_id").getAsString(), "code", CB), null, null).header("Location");
		HostTestSupport.Reply reply = HostTestSupport.signIn("admin", "Admin@123", location.replace(CB, "http://evil:9/cb"));
		assertEquals("redirect_uri被篡改", reply.json().get("message").getAsString());
	}

	@Test
	void tokenByAuthorizationCodeOnBothUrls() throws Exception {
		JsonObject app = newApp(null);
		for (String url : TOKEN_URLS) {
			String code = codeFromSignIn(app);
			JsonObject reply = token(url, app, code + CB + app.get("app_id").getAsString() + "{secret}",
					"grant_type", "authorization_code", "code", code, "redirect_uri", CB);
			assertTrue(reply.get("success").getAsBoolean(), reply.toString());
			JsonObject data = reply.getAsJsonObject("data");
			for (String key : new String[] { "access_token", "refresh_token", "expires_in", "security_key" }) {
				assertTrue(data.has(key), key);
			}
			JsonObject again = token(url, app, code + CB + app.get("app_id").getAsString() + "{secret}",
					"grant_type", "authorization_code", "code", code, "redirect_uri", CB);
			assertEquals("请求未被授权", again.get("message").getAsString());
		}
	}

	@Test
	void tokenByClientCredentialsWithGroupCheck() throws Exception {
		JsonObject app = newApp(null);
		String id = app.get("app_id").getAsString();
		for (String url : TOKEN_URLS) {
			JsonObject data = token(url, app, id + "{secret}", "grant_type", "client_credentials").getAsJsonObject("data");
			assertEquals(data.get("access_token"), data.get("refresh_token"));
			JsonObject shared = token(url, app, id + "{secret}", "grant_type", "client_credentials", "groupcode", "G01");
			assertTrue(shared.get("success").getAsBoolean(), shared.toString());
			String refresh = shared.getAsJsonObject("data").get("refresh_token").getAsString();
			JsonObject renewed = token(url, app, id + "{secret}" + refresh, "grant_type", "refresh_token", "refresh_token", refresh)
					.getAsJsonObject("data");
			assertEquals(data.get("access_token"), token(url, app, id + "{secret}", "grant_type", "client_credentials")
					.getAsJsonObject("data").get("access_token"));
			assertEquals(renewed.get("access_token"), token(url, app, id + "{secret}", "grant_type", "client_credentials", "groupcode", "G01")
					.getAsJsonObject("data").get("access_token"));
			JsonObject notShared = token(url, app, id + "{secret}", "grant_type", "client_credentials", "groupcode", "G02");
			assertTrue(notShared.get("message").getAsString().startsWith("The parameter groupcode is not a group shared"));
		}
	}

	@Test
	void builtInConfigCentreAppTakesItsOwnKeys() throws Exception {
		NccConfigCenterConst centre = NccConfigCenterConst.NCC_CONFIG_CENTER;
		JsonObject app = new JsonObject();
		app.addProperty("app_id", centre.getClientId());
		app.addProperty("app_secret", centre.getClientSecret());
		app.addProperty("public_key", centre.getPublicKey());
		JsonObject reply = token(TOKEN_URLS[1], app, centre.getClientId() + "{secret}", "grant_type", "client_credentials", "usercode", "admin");
		assertTrue(reply.get("success").getAsBoolean(), reply.toString());
		assertEquals("admin", new OAuth2ServiceImpl().checkToken(reply.getAsJsonObject("data").get("access_token").getAsString()).getUsername());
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
			assertEquals("admin", new OAuth2ServiceImpl().checkToken(access).getUsername());
			JsonObject renewed = token(url, app, id + "{secret}" + refresh, "grant_type", "refresh_token", "refresh_token", refresh)
					.getAsJsonObject("data");
			assertNotEquals(access, renewed.get("access_token").getAsString());
			assertThrows(BizException.class, () -> new OAuth2ServiceImpl().checkToken(access));
			new OAuth2ServiceImpl().checkToken(renewed.get("access_token").getAsString());
		}
	}

	@Test
	void tokenRefusals() throws Exception {
		JsonObject app = newApp(null);
		String id = app.get("app_id").getAsString();
		assertEquals("Failed to verify signature for get token",
				token(TOKEN_URLS[0], app, id + "forged", "grant_type", "client_credentials").get("message").getAsString());
		JsonObject wrongSecret = app.deepCopy();
		wrongSecret.addProperty("app_secret", "00000000000000000000");
		assertEquals("Third-party applications are not authorized",
				token(TOKEN_URLS[1], wrongSecret, id + "{secret}", "grant_type", "client_credentials").get("message").getAsString());
		JsonObject update = app.deepCopy();
		update.addProperty("pk_thirdapp", pkOf(app.get("code").getAsString()));
		update.addProperty("enablestate", 3);
		assertTrue(opm("/thirdapp/updateThirdApp", update.toString()).get("success").getAsBoolean());
		assertTrue(token(TOKEN_URLS[0], app, id + "{secret}", "grant_type", "client_credentials").get("message").getAsString()
				.endsWith("has disabled，this request is blocked!"));
	}
}
