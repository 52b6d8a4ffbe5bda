/*
 * Checks over HTTP that the host's sign-in gate guards the /fendetor/opm management URLs. An admin
 * session cookie opens them. No cookie, or a cookie for an ordinary user, gets 401, while a listed
 * URI passes with no cookie at all.
 */
package fendetor.host;

import static fendetor.host.HostTestSupport.call;
import static fendetor.host.HostTestSupport.cookieOf;
import static fendetor.host.HostTestSupport.signIn;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The host sign-in gates the management pages. */
class ServerGateTest {

	private static final String LEAF = "/fendetor/opm/apimanager/getAllLeafApi";

	private static final String APPS = "/fendetor/opm/thirdapp/getAll";

	@Test
	void adminCookieOpensManagementUrls() throws Exception {
		// Signing in with the login page as referer must set a session cookie. That cookie is sent
		// on the next call.
		String cookie = cookieOf(signIn("admin", "Admin@123", HostTestSupport.BASE + "/login.html"));
		assertNotNull(cookie);
		HostTestSupport.Reply reply = call("POST", LEAF, "application/json", "{}", "Cookie", cookie);
		assertEquals(200, reply.status);
		assertTrue(reply.json().has("success"));
		// The same kind of call without any cookie is refused.
		assertEquals(401, call("POST", APPS, "application/json", "{}").status);
		// Posts the sign-in form with no Referer header; %40 is the URL-encoded "@" of the
		// password. The reply body is the failure message if no cookie comes back.
		HostTestSupport.Reply noReferer = call("POST", HostServer.SIGN_IN, "application/x-www-form-urlencoded",
				"usercode=admin&password=Admin%40123&busicentercode=01");
		assertNotNull(cookieOf(noReferer), noReferer.body);
	}

	@Test
	void listedUrisPassWithoutCookieAndOrdinaryUserIsRefused() throws Exception {
		assertEquals(200, call("POST", "/fendetor/opm/getBusiCenter", "application/json", "{}").status);
		String userCookie = cookieOf(signIn("user1", "User@123", HostTestSupport.BASE + "/login.html"));
		assertNotNull(userCookie);
		// user1 signs in successfully but still gets 401, so the gate checks which user holds the
		// session, not only that one exists.
		assertEquals(401, call("POST", APPS, "application/json", "{}", "Cookie", userCookie).status);
	}
}
