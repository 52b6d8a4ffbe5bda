/*
 * Runs the TestAPIDemo tool in a separate JVM against the running host and checks its HTML report.
 * It then drives the /fendetor/api gateway directly through ApiHelper to see a missing-token
 * refusal, a permission refusal, a refreshed token retiring the old one, and the access logs these
 * calls leave. runDemo builds the folder layout the demo reads: init.json plus input and expected
 * JSON under PreData. It then reads the single report the demo writes under Result.
 */
package fendetor.host;

import static fendetor.host.HostTestSupport.call;
import static fendetor.host.HostTestSupport.opm;
import static fendetor.host.HostTestSupport.pkOf;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import fendetor.api.testcase.base.ApiHelper;

import org.junit.jupiter.api.Test;

/** TestAPIDemo end to end through the API gateway, refusals, access logs. */
class TestCaseRunnerTest {

	private static final String QUERYALL = "/fendetor/api/tmpub/tmbd/nonbankfin/queryall";

	/**
	 * The %s receives the expected name. A name that differs from the stored row makes the demo
	 * report a failure.
	 */
	private static final String EXPECTED = "[{\"pk_nonbankfin\":\"1001NB00000000000001\",\"code\":\"NBF01\",\"name\":\"%s\",\"pk_group\":\"0001GR00000000000001\"}]";

	/** Runs TestAPIDemo.main in a new folder holding c:/APITestCase, and answers its report. */
	private static String runDemo(JsonObject app, String expectedName) throws Exception {
		Path dir = Files.createTempDirectory("demo");
		// On a Unix-like system the colon is an ordinary character, so this is a subfolder named
		// c: under the temp folder. The child process is started in dir, so it sees this folder as
		// the relative path c:/APITestCase.
		Path base = dir.resolve("c:/APITestCase");
		// The case code 0101010101 under module bd is also the folder where the report lands and
		// the prefix of its file name.
		Path data = base.resolve("PreData/bd/0101010101");
		Files.createDirectories(data);
		Map<String, String> init = Map.of("baseurl", HostTestSupport.BASE, "appid", app.get("app_id").getAsString(), "appsecrt",
				app.get("app_secret").getAsString(), "ds", "design", "loginUser", "admin", "userPassword", "Admin@123", "pubkey",
				app.get("public_key").getAsString(), "secLevel", app.get("security_level").getAsString());
		Files.writeString(base.resolve("init.json"), new Gson().toJson(init));
		Files.writeString(data.resolve("inJson.json"), "{\"code\":\"NBF01\"}");
		Files.writeString(data.resolve("outJson.json"), String.format(EXPECTED, expectedName));
		String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
		// The child uses the same Java binary and classpath as the test. It runs in dir, and its
		// stderr is merged into out.txt so the assertion below can show the demo's output.
		Process process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "fendetor.api.testcase.base.TestAPIDemo")
				.directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("out.txt").toFile()).start();
		assertTrue(process.waitFor(60, TimeUnit.SECONDS));
		File[] reports = base.resolve("Result/bd/0101010101").toFile().listFiles();
		// listFiles gives null when the Result folder was never created; that is counted as zero
		// so the failure shows out.txt instead of a NullPointerException.
		assertEquals(1, reports == null ? 0 : reports.length, Files.readString(dir.resolve("out.txt")));
		assertTrue(reports[0].getName().matches("0101010101\\w*\\.html"));
		// The demo writes its report in the GBK charset, so it must be read back the same way.
		String report = Files.readString(reports[0].toPath(), Charset.forName("gbk"));
		assertTrue(report.contains("用例编码："), report);
		return report;
	}

	@Test
	void demoReportsSuccessAndFailedAtBothLevels() throws Exception {
		// L0 sends the body as is, while L4 has it encrypted and then decrypted by the gateway.
		// Each level runs one case whose expectation matches and one whose name differs.
		for (String level : new String[] { "L0", "L4" }) {
			JsonObject app = HostTestSupport.relatedApp(level, QUERYALL);
			assertTrue(runDemo(app, "Finance company A").contains(">Success<"));
			assertTrue(runDemo(app, "Another name").contains("<b>Failed</b>"));
		}
	}

	@Test
	void gatewayRefusalsAndAccessLogs() throws Exception {
		JsonObject app = HostTestSupport.relatedApp(null, QUERYALL);
		String id = app.get("app_id").getAsString();
		String key = app.get("public_key").getAsString();
		// client_id is sent but no access_token, so the gateway refuses with 403 and the
		// token-invalid message.
		HostTestSupport.Reply noToken = call("POST", QUERYALL, "application/json", "{}", "client_id", id);
		assertEquals(403, noToken.status);
		assertEquals("token失效，请重新获取token", noToken.json().get("message").getAsString());

		Map<String, String> token = HostTestSupport.passwordToken(app);
		// With an empty query body, the call returns both seeded rows.
		JsonArray rows = new Gson().fromJson(ApiHelper.InvokeService(HostTestSupport.BASE, QUERYALL, id, token, "{}", "L4", key), JsonArray.class);
		assertEquals(2, rows.size());
		// This app is related only to QUERYALL, so a call to another URI comes back with the
		// no-permission message naming that URI.
		String other = ApiHelper.InvokeService(HostTestSupport.BASE, "/fendetor/api/opm/common/getBusinessCenter", id, token, "{}", "L4", key);
		assertTrue(other.contains("没有【/fendetor/api/opm/common/getBusinessCenter】的权限"), other);

		String refresh = token.get("refresh_token");
		// Exchanging the refresh token issues a new token. The old access token is then retired,
		// so the call after it reports success false.
		HostTestSupport.token("/fendetor/opm/accesstoken", app, id + "{secret}" + refresh, "grant_type", "refresh_token", "refresh_token", refresh);
		String retired = ApiHelper.InvokeService(HostTestSupport.BASE, QUERYALL, id, token, "{}", "L4", key);
		assertTrue(retired.contains("\"success\":false"), retired);

		JsonArray logs = opm("/logmanager/getLogs", "{\"pk_thirdapp\":\"" + pkOf(app.get("code").getAsString())
				+ "\",\"date_begin\":\"2000-01-01 00:00:00\",\"date_end\":\"2999-01-01 00:00:00\"}").getAsJsonArray("data");
		// Each of the four gateway calls above logs one record for this app: missing token, passed
		// query, no permission, retired token. Only the passed query has status 1, with user admin
		// and URI QUERYALL.
		assertEquals(4, logs.size());
		assertEquals(1, logs.asList().stream().map(JsonElement::getAsJsonObject).filter(l -> l.get("access_status").getAsInt() == 1
				&& QUERYALL.equals(l.get("api_url").getAsString()) && "admin".equals(l.get("user_code").getAsString())).count());
	}
}
