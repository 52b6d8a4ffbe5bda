/*
 * Tests three host services, each looked up through NCLocator: third-party sign-in with a signed
 * cloud user id, the circuit-breaker wrapper around a supplier call, and the log-record service.
 * The once-per-class setup writes a refresh-token row that binds cloud-user-1 to a user in the
 * design data source. The sign-in tests depend on that row, and signature() must hash with the
 * same token text the row stores. The log test sets the invocation user id before saving, because
 * it expects that id as the saved creator.
 */
package fendetor.host;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Map;

import fendetor.ws.opm.core.filter.CircuitBreakerHandler;
import nc.bs.framework.common.InvocationInfoProxy;
import nc.bs.framework.common.NCLocator;
import nc.itf.opm.logmanager.ILogManagerVOService;
import nc.vo.opm.logmanager.LogManagerVO;
import nc.vo.pub.BusinessException;
import nc.vo.pub.lang.UFDateTime;
import nc.ws.opm.oauth.pojo.UserLoginVO;
import nc.ws.opm.oauth.service.YonyouCloudAuthService;
import nc.ws.opm.pub.exception.BizException;
import nc.ws.opm.pub.utils.security.SHA256Util;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Third-party user sign-in, CircuitBreakerHandler, the log-record service. */
class PublicCallsTest {

	/**
	 * Runs once before all tests in the class. The merge is keyed on pk_userrefreshtoken, so
	 * running it again against the same data source rewrites the row instead of adding a second
	 * binding for cloud-user-1.
	 */
	@BeforeAll
	static void bindThirdPartyUser() throws Exception {
		HostTestSupport.execute("design", "merge into sm_userrefreshtoken key (pk_userrefreshtoken) values"
				+ " ('1001RT00000000000001', '1001US00000000000002', 'cloud-user-1', 'rt-secret')");
	}

	/**
	 * The signature is the digest of tenant + user + app followed by the digest of the bound
	 * refresh token. For ("01", "cloud-user-1", "app9"), the text hashed is "01cloud-user-1app9"
	 * plus the digest of rt-secret. If any argument differs from what checkToken receives, the
	 * hashes no longer match.
	 */
	private static String signature(String tenant, String user, String app) {
		return SHA256Util.getSHA256(tenant + user + app + SHA256Util.getSHA256("rt-secret"));
	}

	@Test
	void boundThirdPartyUserSignsInAndIsCachedWithinTheSession() throws Exception {
		YonyouCloudAuthService auth = NCLocator.getInstance().lookup(YonyouCloudAuthService.class);
		// checkToken takes user, app, tenant and signature in that order, while signature() takes
		// tenant first.
		UserLoginVO first = auth.checkToken("cloud-user-1", "app9", "01", signature("01", "cloud-user-1", "app9"));
		assertEquals("user1", first.getUsername());
		assertEquals("design", first.getDatasource());
		assertNotNull(first.getLogin_token());
		// The second call has identical arguments, and assertSame requires the very same object
		// back. A new VO built with equal fields would fail this check.
		assertSame(first, auth.checkToken("cloud-user-1", "app9", "01", signature("01", "cloud-user-1", "app9")));
	}

	@Test
	void thirdPartySignInRefusals() {
		YonyouCloudAuthService auth = NCLocator.getInstance().lookup(YonyouCloudAuthService.class);
		// Each case changes one input from the passing call: an unbound cloud user, a tenant with
		// no business centre, and a signature computed for app "other" while the request names
		// app9.
		assertEquals("用户未绑定", assertThrows(BizException.class,
				() -> auth.checkToken("cloud-user-x", "app9", "01", signature("01", "cloud-user-x", "app9"))).getMessage());
		assertEquals("租户【nope】没有对应的业务中心", assertThrows(BizException.class,
				() -> auth.checkToken("cloud-user-1", "app9", "nope", signature("nope", "cloud-user-1", "app9"))).getMessage());
		assertEquals("请求不安全", assertThrows(BizException.class,
				() -> auth.checkToken("cloud-user-1", "app9", "01", signature("01", "cloud-user-1", "other"))).getMessage());
	}

	@Test
	void circuitBreakerRunsTheCallAndFallsBackWhenItFailsOrIsOpen() {
		// The default handler is closed. Feeding it CB_ringBufferSizeInClosedState failures fills
		// its ring buffer, and after that the breaker opens.
		CircuitBreakerHandler handler = CircuitBreakerHandler.createHandler();
		assertEquals("done", handler.execSupplier(() -> "done", () -> "fallback"));
		// A failing supplier never throws out of execSupplier; each failure yields the fallback
		// value.
		for (int i = 0; i < CircuitBreakerHandler.CB_ringBufferSizeInClosedState; i++) {
			assertEquals("fallback", handler.execSupplier(() -> {
				throw new IllegalStateException("down");
			}, () -> "fallback"));
		}
		// This supplier succeeds, yet the fallback still comes back, which shows the breaker is
		// open and the call is short-circuited.
		assertEquals("fallback", handler.execSupplier(() -> "done", () -> "fallback"));
		// reset returns the breaker to closed, so the next successful supplier runs again.
		handler.reset();
		assertEquals("done", handler.execSupplier(() -> "done", () -> "fallback"));
		// With these rate-limiter settings, the first two calls pass and the third, made straight
		// after, gets the fallback instead of running.
		CircuitBreakerHandler limited = CircuitBreakerHandler.init().configRateLimiter(60000, 2, 0).build();
		assertEquals("done", limited.execSupplier(() -> "done", () -> "fallback"));
		assertEquals("done", limited.execSupplier(() -> "done", () -> "fallback"));
		assertEquals("fallback", limited.execSupplier(() -> "done", () -> "fallback"));
	}

	@Test
	void logRecordsArePreAddedSavedListedAndVersionChecked() throws Exception {
		ILogManagerVOService service = NCLocator.getInstance().lookup(ILogManagerVOService.class);
		InvocationInfoProxy.getInstance().setUserId("1001US00000000000001");
		String[] pks = new String[2];
		for (int i = 0; i < 2; i++) {
			// preAddLogManagerVO fills a new VO from the map keys api_url and traceid. Both
			// records share traceid t-pub so the queries below can find exactly these two.
			LogManagerVO vo = service.preAddLogManagerVO(new LogManagerVO(), Map.of("api_url", "/fendetor/api/log" + i, "traceid", "t-pub"));
			// Record 0 gets March 1 and record 1 gets March 2. That makes record 1 the later one
			// for the descending sort.
			vo.setAccess_time(new UFDateTime("2026-03-0" + (i + 1) + " 08:00:00"));
			service.saveLogManagerVO(vo);
			// The creator is filled during save from the user id set on InvocationInfoProxy, and
			// the primary key is assigned then too.
			assertEquals("1001US00000000000001", vo.getCreator());
			pks[i] = vo.getPk_logmanager();
		}
		assertEquals(2, service.listLogManagerVOPkByCond("traceid = 't-pub'").length);
		// Ordering by access_time desc puts pks[1] (March 2) ahead of pks[0] (March 1).
		assertArrayEquals(new String[] { pks[1], pks[0] },
				service.listLogManagerVOpkByCondWithOrder("traceid = 't-pub'", new String[] { "access_time desc" }));
		LogManagerVO stored = service.listLogManagerVOByPk(pks[0])[0];
		assertEquals("/fendetor/api/log0", stored.getApi_url());

		stored.setErrmsg("checked");
		// This save passes because stored still carries the ts read from the database.
		service.saveLogManagerVO(stored);
		assertEquals("checked", service.listLogManagerVOByPk(pks[0])[0].getErrmsg());
		// An old ts no longer matches the stored version, so the save is refused with the "data
		// modified, please refresh" message.
		stored.setTs(new UFDateTime("2000-01-01 00:00:00"));
		assertEquals("数据已被修改，请刷新", assertThrows(BusinessException.class, () -> service.saveLogManagerVO(stored)).getMessage());
	}
}
