/*
 * Stand-in for the host platform: the signed-in sessions of this process, by session id.
 */
package nc.bs.framework.session;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SessionContext {

	private static final Map<String, WebSession> SESSIONS = new ConcurrentHashMap<String, WebSession>();

	public static WebSession getSession(String sessionId) {
		return SESSIONS.get(sessionId);
	}

	public static void putSession(String sessionId, WebSession session) {
		SESSIONS.put(sessionId, session);
	}
}
