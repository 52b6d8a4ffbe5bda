/*
 * Exercises the API catalogue over HTTP. It covers adding components (isApiData N) and APIs under
 * them (isApiData Y), reading the trees and leaves, the refusals on update, delete and import, the
 * service lookup by many keys, and the document view. Each test creates its own rows with random
 * codes from unique, so all tests share one database without clashing. addApi and find are also
 * used by LoginAndOpenApiTest.
 */
package fendetor.host;

import static fendetor.host.HostTestSupport.call;
import static fendetor.host.HostTestSupport.opm;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import nc.bs.framework.common.NCLocator;
import nc.bs.framework.common.RuntimeEnv;
import nc.ws.opm.apimanager.service.IApiManagerService;
import nc.ws.opm.apimanager.vo.ApiVO;

import org.junit.jupiter.api.Test;

/** The API catalogue. */
class CatalogueTest {

	static String unique(String prefix) {
		// Appends eight hex characters of a random UUID, so unique("c") gives a nine-character
		// code such as "c3f2a91b0".
		return prefix + UUID.randomUUID().toString().substring(0, 8);
	}

	static JsonObject addApi(String code, String parent, String uri, String docPath) throws Exception {
		// A null parent makes a component with no URI or document fields. With a parent, the three
		// fields are quoted into the JSON as given, so their values must not contain quotes.
		String json = "{\"code\":\"" + code + "\",\"name\":\"名称" + code + "\",\"module_code\":\"1001\",\"isApiData\":\""
				+ (parent == null ? "N" : "Y") + "\"" + (parent == null ? "" : ",\"fk_parent\":\"" + parent + "\",\"apiURI\":\"" + uri
						+ "\",\"docPath\":\"" + docPath + "\"") + "}";
		JsonObject reply = opm("/apimanager/addApi", json);
		// A failed add stops the calling test here, so callers can rely on the returned data
		// holding pk_api.
		assertTrue(reply.get("success").getAsBoolean(), reply.toString());
		return reply.getAsJsonObject("data");
	}

	/**
	 * Searches depth-first through the children arrays and returns the first node whose code
	 * matches, in pre-order, or null when none does.
	 */
	static JsonObject find(JsonArray nodes, String code) {
		for (JsonElement e : nodes) {
			JsonObject node = e.getAsJsonObject();
			if (code.equals(node.get("code").getAsString())) {
				return node;
			}
			if (node.get("children").isJsonArray()) {
				JsonObject found = find(node.getAsJsonArray("children"), code);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	void addedApisShowInTreeSortedByCodeAndAsLeaves() throws Exception {
		String comp = unique("c");
		JsonObject component = addApi(comp, null, null, null);
		// Server-made keys are twenty characters long, and a ts is set on insert.
		assertEquals(20, component.get("pk_api").getAsString().length());
		assertFalse(component.get("ts").isJsonNull());
		String pk = component.get("pk_api").getAsString();
		// The APIs are added b before a, so the order check below shows that the tree sorts by
		// code rather than by insertion.
		addApi(comp + "b", pk, "/fendetor/api/x/b", "bd/b.html");
		addApi(comp + "a", pk, "/fendetor/api/x/a", "bd/a.html");

		// Both tree URLs must give the same shape: module 1001 at the top with parentCode "~", and
		// the component's children in code order.
		for (String path : new String[] { "/apimanager/getTree", "/apimanager/getTreeByDsname" }) {
			JsonArray tree = opm(path, "{\"datasourcename\":\"design\"}").getAsJsonArray("data");
			JsonObject module = find(tree, "1001");
			assertEquals("~", module.get("parentCode").getAsString());
			assertTrue(find(module.getAsJsonArray("children"), comp) != null);
			List<String> codes = new ArrayList<String>();
			find(tree, comp).getAsJsonArray("children").forEach(c -> codes.add(c.getAsJsonObject().get("code").getAsString()));
			assertEquals(List.of(comp + "a", comp + "b"), codes);
		}
		JsonArray leaves = opm("/apimanager/getAllLeafApi", "{}").getAsJsonArray("data");
		// The leaf list must hold the API but not the component itself. The quoted form of the
		// code is matched because the component's code is a prefix of its APIs' codes and would
		// otherwise be found inside them.
		assertTrue(leaves.toString().contains(comp + "a") && !leaves.toString().contains("\"code\":\"" + comp + "\""));
		assertTrue(opm("/apimanager/getFkRef", "{\"module_code\":\"1001\"}").getAsJsonArray("data").toString().contains(pk));
	}

	@Test
	void addUpdateDeleteAndTheirRefusals() throws Exception {
		String comp = unique("c");
		JsonObject api = addApi(comp, null, null, null);
		String pk = api.get("pk_api").getAsString();
		// Posting the stored object again repeats its code, which the add refuses.
		assertEquals("编码已存在，请重新输入", opm("/apimanager/addApi", api.toString()).get("message").getAsString());
		JsonObject unknown = api.deepCopy();
		unknown.addProperty("code", unique("u"));
		unknown.addProperty("module_code", "9999");
		// A fresh code leaves module 9999 as the only reason this add can be refused.
		assertEquals("所属模块编码不存在，请重新输入", opm("/apimanager/addApi", unknown.toString()).get("message").getAsString());

		api.addProperty("name", "renamed");
		JsonObject updated = opm("/apimanager/updateApi", api.toString());
		assertTrue(updated.get("success").getAsBoolean(), updated.toString());
		JsonObject stale = api.deepCopy();
		// A ts older than the stored one means the row changed since it was read, so this update
		// is refused and the earlier name stays.
		stale.addProperty("ts", "2000-01-01 00:00:00");
		assertEquals("数据已被修改，请刷新", opm("/apimanager/updateApi", stale.toString()).get("message").getAsString());
		assertEquals("renamed", opm("/apimanager/getApiByPk", "{\"pk_api\":\"" + pk + "\"}").getAsJsonObject("data").get("name").getAsString());

		assertTrue(opm("/apimanager/deleteApi", "{\"pk_api\":\"" + pk + "\"}").get("success").getAsBoolean());
		// Looking up a deleted key yields this message.
		assertEquals("该节点已被删除", opm("/apimanager/getApiByPk", "{\"pk_api\":\"" + pk + "\"}").get("message").getAsString());
	}

	@Test
	void fiveHundredPksOrMoreGoThroughATemporaryTable() throws Exception {
		String pk = addApi(unique("c"), null, null, null).get("pk_api").getAsString();
		// 600 keys go past the 500 in the test name. Only the last key exists, so each service
		// lookup must return exactly one row.
		String[] pks = new String[600];
		for (int i = 0; i < pks.length; i++) {
			pks[i] = i == 599 ? pk : "NOSUCHPK" + i;
		}
		List<ApiVO> found = NCLocator.getInstance().lookup(IApiManagerService.class).getApiVOByPks(pks);
		assertEquals(1, found.size());
		assertEquals(pk, found.get(0).getPk_api());
		assertEquals(1, NCLocator.getInstance().lookup(IApiManagerService.class).getApiTreeByPk_api(pks).size());
	}

	@Test
	void importAddsComponentsAndApisUnderThem() throws Exception {
		String entity = unique("e");
		String json = "[{\"entity_code\":\"" + entity + "\",\"entity_name\":\"E\",\"module_code\":\"1001\",\"code\":\"" + entity
				+ "1\",\"name\":\"A1\",\"apiURI\":\"/fendetor/api/i/1\",\"docPath\":\"bd/1.html\"},{\"entity_code\":\"" + entity
				+ "\",\"entity_name\":\"E\",\"module_code\":\"1001\",\"code\":\"" + entity + "2\",\"name\":\"A2\",\"apiURI\":\"/fendetor/api/i/2\"}]";
		JsonArray pks = opm("/apimanager/importApis", json).getAsJsonArray("data");
		// Two rows with one new entity_code give three keys: the component first, then the two
		// APIs. Key 1 therefore names an API whose parent is key 0.
		assertEquals(3, pks.size());
		JsonObject leaf = opm("/apimanager/getApiByPk", "{\"pk_api\":\"" + pks.get(1).getAsString() + "\"}").getAsJsonObject("data");
		assertEquals(pks.get(0).getAsString(), leaf.get("fk_parent").getAsString());
		assertEquals("Y", leaf.get("isApiData").getAsString());
		assertEquals("编码已存在，请重新输入", opm("/apimanager/importApis", json).get("message").getAsString());
		// With a new entity code but the same API codes, the import is refused, and the check
		// below shows that the component for the new entity is not kept.
		String newEntityOldApi = json.replace("\"entity_code\":\"" + entity + "\"", "\"entity_code\":\"" + entity + "n\"");
		assertEquals("编码已存在，请重新输入", opm("/apimanager/importApis", newEntityOldApi).get("message").getAsString());
		assertTrue(NCLocator.getInstance().lookup(IApiManagerService.class).getApisByCondition(" code = '" + entity + "n'").isEmpty());
	}

	@Test
	void showdocSendsTheDocumentAndRefusesMissingAndInvalidPaths() throws Exception {
		String comp = unique("c");
		String parent = addApi(comp, null, null, null).get("pk_api").getAsString();
		// The document is written under the home folder's hotwebs/fendetor/resources/api/modules,
		// and each docPath below is taken relative to modules.
		Path doc = Path.of(RuntimeEnv.getInstance().getNCHome(), "hotwebs", "fendetor", "resources", "api", "modules", "bd", comp + ".html");
		Files.createDirectories(doc.getParent());
		Files.writeString(doc, "<p>文档</p>");
		// Three APIs are added: one points at the written file, one at a missing file, and one at
		// a path that climbs out of the documents folder.
		String[] pks = { addApi(comp + "1", parent, "/u", "bd/" + comp + ".html").get("pk_api").getAsString(),
				addApi(comp + "2", parent, "/u", "bd/none.html").get("pk_api").getAsString(),
				addApi(comp + "3", parent, "/u", "../secret.html").get("pk_api").getAsString() };
		String[] bodies = new String[3];
		for (int i = 0; i < 3; i++) {
			bodies[i] = call("POST", "/fendetor/opm/apimanager/showdoc", "application/json", "{\"pk_api\":\"" + pks[i] + "\"}").body;
		}
		// The body must be exactly the file's UTF-8 bytes.
		assertArrayEquals("<p>文档</p>".getBytes(StandardCharsets.UTF_8), bodies[0].getBytes(StandardCharsets.UTF_8));
		assertTrue(bodies[1].contains("文件不存在"));
		assertTrue(bodies[2].contains("文件路径不合法"));
	}
}
