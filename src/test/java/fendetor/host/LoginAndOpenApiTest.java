/*
 * Checks the module login and its refusals, the lists of business centres and groups, and the
 * archive download. It also checks the document view under both home layouts and two open APIs
 * reached through the gateway as an app related to the URI. login and openApi turn replies into
 * strings that the tests compare. The catalogue helpers come from CatalogueTest, and every HTTP
 * call goes through HostTestSupport against one shared server.
 */
package fendetor.host;

import static fendetor.host.HostTestSupport.call;
import static fendetor.host.HostTestSupport.opm;
import static fendetor.host.HostTestSupport.pkOf;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import fendetor.api.testcase.base.ApiHelper;
import nc.bs.framework.common.RuntimeEnv;

import org.junit.jupiter.api.Test;

/** Module login, business centres, groups, downloads, the open APIs. */
class LoginAndOpenApiTest {

	private static String login(String user, String password, String ds) throws Exception {
		JsonObject reply = call("POST", "/fendetor/opm/login", "application/json",
				"{\"usercode\":\"" + user + "\",\"password\":\"" + password + "\",\"datasourcename\":\"" + ds + "\"}", "Cookie",
				HostTestSupport.adminCookie()).json();
		// Returns the data object as JSON text on success and the message otherwise, so each case
		// can be asserted with one equals or one pattern.
		return reply.get("success").getAsBoolean() ? reply.getAsJsonObject("data").toString() : reply.get("message").getAsString();
	}

	@Test
	void moduleLoginAndItsRefusals() throws Exception {
		// The data must hold only the user code and a token of word characters, in that order.
		assertTrue(login("admin", "Admin@123", "design").matches("\\{\"usercode\":\"admin\",\"token\":\"\\w+\"}"));
		assertEquals("请选择账套", login("admin", "Admin@123", ""));
		assertEquals("用户不存在", login("nobody", "x", "design"));
		// A valid user who is not the system administrator is refused.
		assertEquals("必须使用系统管理员登录", login("user1", "User@123", "design"));
		assertEquals("密码错误", login("admin", "wrong", "design"));
	}

	@Test
	void businessCentresAndGroups() throws Exception {
		String centres = opm("/getBusiCenter", "{}").getAsJsonArray("data").toString();
		assertTrue(centres.contains("{\"pk_busicenter\":\"0001BC00000000000001\",\"code\":\"01\""), centres);
		assertTrue(opm("/getGroups", "{}").getAsJsonArray("data").toString().contains("\"code\":\"G02\""));
	}

	@Test
	void downloadsFollowTheHomeFolder() throws Exception {
		Path rar = Path.of(RuntimeEnv.getInstance().getNCHome(), "hotwebs", "fendetor", "resources", "api", "case", "DocAndCase.rar");
		// Before the archive exists, the download answers with the missing-file message.
		assertTrue(call("GET", "/fendetor/opm/loadDocAndCase", null, null).body.contains("文件不存在"));
		Files.createDirectories(rar.getParent());
		// The download must return these bytes unchanged, including those above 0x7F, so no text
		// conversion may touch them.
		byte[] bytes = { 'R', 'a', 'r', '!', 0x1A, 7, 0, (byte) 0xCF, (byte) 0x90 };
		Files.write(rar, bytes);
		HttpURLConnection con = (HttpURLConnection) new URL(HostTestSupport.BASE + "/fendetor/opm/loadDocAndCase").openConnection();
		assertArrayEquals(bytes, con.getInputStream().readAllBytes());

		String comp = CatalogueTest.unique("c");
		String parent = CatalogueTest.addApi(comp, null, null, null).get("pk_api").getAsString();
		String pk = CatalogueTest.addApi(comp + "1", parent, "/u", "cloud/" + comp + ".html").get("pk_api").getAsString();
		// This document sits under home/resources rather than home/hotwebs/fendetor/resources, so
		// showdoc finds it only when the cloud-native flag is set.
		Path cloudDoc = Path.of(RuntimeEnv.getInstance().getNCHome(), "resources", "api", "modules", "cloud", comp + ".html");
		Files.createDirectories(cloudDoc.getParent());
		Files.writeString(cloudDoc, "cloud doc");
		String json = "{\"pk_api\":\"" + pk + "\"}";
		assertTrue(call("POST", "/fendetor/opm/apimanager/showdoc", "application/json", json).body.contains("文件不存在"));
		// The property is cleared in finally so that later tests see the default layout again.
		System.setProperty("host.cloudNative", "true");
		try {
			assertEquals("cloud doc", call("POST", "/fendetor/opm/apimanager/showdoc", "application/json", json).body);
		} finally {
			System.clearProperty("host.cloudNative");
		}
	}

	/** Calls an open API through the gateway as an app of level L4 related to it. */
	private static String openApi(String uri, String json) throws Exception {
		// Each call uses a fresh app related only to this URI and holding a password-grant token
		// for admin.
		JsonObject app = HostTestSupport.relatedApp(null, uri);
		return ApiHelper.InvokeService(HostTestSupport.BASE, uri, app.get("app_id").getAsString(), HostTestSupport.passwordToken(app), json,
				"L4", app.get("public_key").getAsString());
	}

	@Test
	void insertAppTakesUblinkersKeysAndRefusesDuplicate() throws Exception {
		// The source app is created only when no row with its code exists, so reruns reuse it.
		if (pkOf("ublinker") == null) {
			opm("/thirdapp/addThirdApp", "{\"code\":\"ublinker\",\"name\":\"ublinker\",\"app_id\":\"ublinker\",\"user_code\":\"admin\",\"security_level\":\"L2\"}");
		}
		JsonObject ublinker = opm("/thirdapp/getAppInfoByAppId", "{\"app_id\":\"ublinker\"}").getAsJsonObject("data");
		String code = CatalogueTest.unique("u");
		String json = "{\"code\":\"" + code + "\",\"name\":\"" + code + "\",\"app_id\":\"" + code + "\",\"user_code\":\"user1\"}";
		JsonObject reply = new Gson().fromJson(openApi("/fendetor/api/opm/thirdapp/insertapp", json), JsonObject.class);
		JsonObject app = reply.getAsJsonObject("data");
		// The returned app has no primary key, and each listed field must equal the source app's.
		// The insert therefore takes keys, secret, data source, user and level from that app, even
		// though the request asked for user1.
		assertTrue(app.get("pk_thirdapp").isJsonNull());
		for (String key : new String[] { "public_key", "private_key", "app_secret", "dataSourceName", "user_code", "security_level" }) {
			assertEquals(ublinker.get(key), app.get(key), key);
		}
		assertEquals(code, app.get("code").getAsString());
		// A second insert with the same code is refused.
		reply = new Gson().fromJson(openApi("/fendetor/api/opm/thirdapp/insertapp", json), JsonObject.class);
		assertEquals("编码已存在，请重新输入", reply.get("message").getAsString());
	}

	@Test
	void businessCentresOfTheOpenApiLeaveOutDevelopSystemAndExpired() throws Exception {
		// Adds an expired centre and centres coded develop and 0000; the reply must still hold
		// only centre 01.
		HostTestSupport.execute("design", "merge into bc_busicenter key (pk_busicenter) values ('0001BC00000000000002', '02', 'Expired', 'design', '2001-01-01'),"
				+ " ('0001BC00000000000003', 'develop', 'Develop', 'design', '2099-12-31'), ('0001BC00000000000004', '0000', 'System', 'design', '2099-12-31')");
		JsonObject reply = new Gson().fromJson(openApi("/fendetor/api/opm/common/getBusinessCenter", "{}"), JsonObject.class);
		JsonObject centres = reply.getAsJsonObject("data");
		assertEquals(1, centres.size(), centres.toString());
		JsonObject centre = centres.getAsJsonObject("01");
		assertEquals("Demo business centre", centre.get("acctname").getAsString());
		assertEquals("G01", centre.get("groupcode").getAsString());
		// Centres are keyed by code, and dbtype comes back as the string "2".
		assertEquals("2", centre.get("dbtype").getAsString());
	}
}
