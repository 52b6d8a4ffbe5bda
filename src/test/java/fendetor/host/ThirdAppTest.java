/*
 * Tests third-party app registration, reading, updating and deleting through the /opm JSON
 * endpoints. It also tests the app service, reached through NCLocator, for API rights, relations
 * and access logs. Apps come from HostTestSupport.newApp and APIs from CatalogueTest.addApi, each
 * with unique codes so tests sharing one database don't collide. Relating APIs sets which request
 * URIs checkApiAuthority accepts for the app, and the related and unrelated API trees follow from
 * the same relations.
 */
package fendetor.host;

import static fendetor.host.CatalogueTest.addApi;
import static fendetor.host.CatalogueTest.find;
import static fendetor.host.CatalogueTest.unique;
import static fendetor.host.HostTestSupport.call;
import static fendetor.host.HostTestSupport.newApp;
import static fendetor.host.HostTestSupport.opm;
import static fendetor.host.HostTestSupport.pkOf;
import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

import nc.bs.framework.common.NCLocator;
import nc.vo.pub.BusinessException;
import nc.vo.pub.lang.UFDateTime;
import nc.ws.opm.apimanager.service.IApiManagerService;
import nc.ws.opm.logmanager.service.ILoggerService;
import nc.ws.opm.logmanager.vo.LogManagerVO;
import nc.ws.opm.pub.utils.security.SecurityUtil;
import nc.ws.opm.thirdapp.service.IThirdAppService;

import org.junit.jupiter.api.Test;

/** Third-party apps, their rights to APIs, access logs. */
class ThirdAppTest {

	/**
	 * Looks the service up again on every call rather than keeping it in a field.
	 */
	private static IThirdAppService apps() {
		return NCLocator.getInstance().lookup(IThirdAppService.class);
	}

	@Test
	void registeredAppHasSecretKeyPairLevelAndDataSource() throws Exception {
		JsonObject app = newApp(null);
		// A freshly registered app has a 20-character secret, level L4 when none is given, and the
		// design data source. The reply carries no pk; tests fetch it with pkOf.
		assertEquals(20, app.get("app_secret").getAsString().length());
		assertEquals("L4", app.get("security_level").getAsString());
		assertEquals("design", app.get("dataSourceName").getAsString());
		assertTrue(app.get("pk_thirdapp").isJsonNull());
		// Encrypting with the public key and decrypting with the private key returns "pair", which
		// shows the two keys form a pair.
		String text = SecurityUtil.priDecrypt(app.get("private_key").getAsString(),
				SecurityUtil.pubEncrypt(app.get("public_key").getAsString(), "pair"));
		assertEquals("pair", text);
		String code = app.get("code").getAsString();
		// Posting the same app again is refused for its duplicate code. A new code with an unknown
		// user_code is refused for the user.
		assertEquals("编码已存在，请重新输入", opm("/thirdapp/addThirdApp", app.toString()).get("message").getAsString());
		assertEquals("用户不存在，请重新输入", opm("/thirdapp/addThirdApp",
				"{\"code\":\"" + unique("a") + "\",\"user_code\":\"nobody\"}").get("message").getAsString());
		// The code is passed as app_id here, so this lookup relies on newApp giving both fields
		// the same value.
		assertEquals(code, opm("/thirdapp/getAppInfoByAppId", "{\"app_id\":\"" + code + "\"}").getAsJsonObject("data").get("code").getAsString());
	}

	@Test
	void readUpdateAndDeleteApps() throws Exception {
		JsonObject app = newApp("L0");
		String code = app.get("code").getAsString();
		String pk = pkOf(code);
		assertEquals(code, opm("/thirdapp/getAppInfoByPk", "{\"pk_thirdapp\":\"" + pk + "\"}").getAsJsonObject("data").get("code").getAsString());
		// Uses call rather than opm and sends client_id as a query parameter; the security level
		// read back is the L0 given at registration.
		JsonObject byCode = call("POST", "/fendetor/opm/thirdapp/getThirdappByCode?client_id=" + code, "application/json", "{}").json();
		assertEquals("L0", byCode.getAsJsonObject("data").get("security_level").getAsString());
		assertTrue(opm("/thirdapp/getAll", "{}").getAsJsonArray("data").toString().contains(code));

		JsonObject update = app.deepCopy();
		update.addProperty("pk_thirdapp", pk);
		update.addProperty("name", "renamed");
		update.addProperty("private_key", "changed");
		assertTrue(opm("/thirdapp/updateThirdApp", update.toString()).get("success").getAsBoolean());
		JsonObject stored = opm("/thirdapp/getAppInfoByPk", "{\"pk_thirdapp\":\"" + pk + "\"}").getAsJsonObject("data");
		assertEquals("renamed", stored.get("name").getAsString());
		assertEquals(app.get("private_key"), stored.get("private_key"));
		// A ts older than the stored one triggers the version check, and the update is refused
		// with the refresh message.
		update.addProperty("ts", "2000-01-01 00:00:00");
		assertEquals("数据已被修改，请刷新", opm("/thirdapp/updateThirdApp", update.toString()).get("message").getAsString());

		assertTrue(opm("/thirdapp/deleteThirdApp", "{\"pk_thirdapp\":\"" + pk + "\"}").get("success").getAsBoolean());
		// Reading an app after deleting it answers the "app has been deleted" message instead of
		// data.
		assertEquals("应用已被删除，请刷新", opm("/thirdapp/getAppInfoByPk", "{\"pk_thirdapp\":\"" + pk + "\"}").get("message").getAsString());
	}

	@Test
	void relatedApisBecomeTheAppsRightsAndTrees() throws Exception {
		String comp = unique("c");
		// The parent node has no URI. Leaf one has an exact URI, while leaf two's URI ends in .*
		// and so acts as a pattern.
		String parent = addApi(comp, null, null, null).get("pk_api").getAsString();
		String one = addApi(comp + "1", parent, "/fendetor/api/" + comp + "/one", "d").get("pk_api").getAsString();
		String two = addApi(comp + "2", parent, "/fendetor/api/" + comp + "/two/.*", "d").get("pk_api").getAsString();
		JsonObject app = newApp(null);
		String id = app.get("app_id").getAsString();
		String pk = pkOf(app.get("code").getAsString());
		// Before any relation exists, the check fails with the "has no related api" message rather
		// than a plain refusal.
		BusinessException none = assertThrows(BusinessException.class, () -> apps().checkApiAuthority(id, "/fendetor/api/" + comp + "/one"));
		assertEquals("第三方应用【" + id + "】没有关联的api", none.getMessage());

		assertEquals(1, opm("/thirdapp/relateApi", "{\"pk_thirdapp\":\"" + pk + "\",\"apis\":[\"" + one + "\"]}").getAsJsonArray("data").size());
		// After relating two in a second call, the app has one relation in total, not two. So
		// relateApi replaces the app's set instead of adding to it, and one is no longer allowed.
		assertEquals(1, opm("/thirdapp/relateApi", "{\"pk_thirdapp\":\"" + pk + "\",\"apis\":[\"" + two + "\"]}").getAsJsonArray("data").size());
		assertEquals(1, apps().getRelationApiByAppid(id).size());
		// "/two/any" is accepted because it matches the .* pattern of leaf two.
		assertDoesNotThrow(() -> apps().checkApiAuthority(id, "/fendetor/api/" + comp + "/two/any"));
		assertThrows(BusinessException.class, () -> apps().checkApiAuthority(id, "/fendetor/api/" + comp + "/one"));

		// The related tree holds only leaf two and the unrelated tree only leaf one, mirroring the
		// single relation.
		JsonArray related = opm("/thirdapp/getRelatedApi", "{\"pk_thirdapp\":\"" + pk + "\"}").getAsJsonArray("data");
		assertNotNull(find(related, comp + "2"));
		assertNull(find(related, comp + "1"));
		JsonArray unrelated = opm("/thirdapp/getUnRelatedApi", "{\"pk_thirdapp\":\"" + pk + "\"}").getAsJsonArray("data");
		assertNotNull(find(unrelated, comp + "1"));
		assertNull(find(unrelated, comp + "2"));
		assertEquals(id, apps().getThirdAppInfoByAppIdSecret(id, app.get("app_secret").getAsString()).getApp_id());
		// A wrong secret yields null rather than an exception.
		assertNull(apps().getThirdAppInfoByAppIdSecret(id, "wrong"));
	}

	@Test
	void relateByUriAddsThePrefix() throws Exception {
		JsonObject app = newApp(null);
		String pk = pkOf(app.get("code").getAsString());
		// "a/b" has no prefix, so it gets "/fendetor/api/" added. "/fendetor/api/c" already has it
		// and is kept without doubling. The URIs are sorted so the comparison does not depend on
		// storage order.
		opm("/thirdapp/relateApi4Test", "{\"pk_thirdapp\":\"" + pk + "\",\"uris\":[\"a/b\",\"/fendetor/api/c\"]}");
		List<String> uris = apps().getRelationApiByAppid(app.get("app_id").getAsString()).stream().map(r -> r.getApiURI()).sorted().toList();
		assertEquals(List.of("/fendetor/api/a/b", "/fendetor/api/c"), uris);
	}

	@Test
	void registerAndRelationRelatesEveryApiOnce() throws Exception {
		String client = unique("r");
		String json = "{\"client_id\":\"" + client + "\",\"ncc_userid\":\"admin\",\"busi_center\":\"01\"}";
		// Called without a session cookie. The client_id becomes the app's code and app id, which
		// is why it is used for both lookups below.
		JsonObject first = call("POST", "/fendetor/opm/thirdapp/registerAndRelation", "application/json", json).json().getAsJsonObject("data");
		assertEquals(client, first.get("client_id").getAsString());
		assertTrue(!first.get("pubKey").getAsString().contains("\n"));
		// Apps created this way get level L0, and are related to every API in the catalogue.
		assertEquals("L0", apps().getThirdappByCode(client).getSecurity_level());
		int relations = apps().getRelationApiByAppid(client).size();
		assertEquals(NCLocator.getInstance().lookup(IApiManagerService.class).getAllApiVO().size(), relations);
		// Registering the same client again returns equal data and adds no relations.
		JsonObject second = call("POST", "/fendetor/opm/thirdapp/registerAndRelation", "application/json", json).json().getAsJsonObject("data");
		assertEquals(first, second);
		assertEquals(relations, apps().getRelationApiByAppid(client).size());
		// Replacing business centre 01 with nope gives a "does not exist" message instead of data.
		assertTrue(call("POST", "/fendetor/opm/thirdapp/registerAndRelation", "application/json",
				json.replace("\"01\"", "\"nope\"")).json().get("message").getAsString().contains("不存在"));
	}

	@Test
	void logsOfOneAppBetweenTwoTimes() throws Exception {
		String pk = pkOf(newApp(null).get("code").getAsString());
		ILoggerService logger = NCLocator.getInstance().lookup(ILoggerService.class);
		// The range below runs from January 1 00:00:00 to January 2 23:59:59. It takes the first
		// two times and excludes January 3, hence two rows.
		String[] times = { "2026-01-01 10:00:00", "2026-01-02 10:00:00", "2026-01-03 10:00:00" };
		for (String time : times) {
			LogManagerVO log = new LogManagerVO();
			log.setPk_thirdapp(pk);
			log.setApi_url("/fendetor/api/x");
			log.setAccess_time(new UFDateTime(time));
			// insertLog answers the new record's primary key, 20 characters long.
			assertEquals(20, logger.insertLog(log).length());
		}
		JsonArray rows = opm("/logmanager/getLogs", "{\"pk_thirdapp\":\"" + pk + "\",\"date_begin\":\"2026-01-01 00:00:00\",\"date_end\":\"2026-01-02 23:59:59\"}")
				.getAsJsonArray("data");
		assertEquals(2, rows.size());
		LogManagerVO[] all = logger.queryLogs(" pk_thirdapp = '" + pk + "'");
		logger.deleteLogs(all);
		// Once the app's logs are deleted, the query returns null rather than an empty array.
		assertNull(logger.queryLogs(" pk_thirdapp = '" + pk + "'"));
		// Calling deleteLogs with no records is refused with a BusinessException.
		assertThrows(BusinessException.class, () -> logger.deleteLogs());
	}
}
