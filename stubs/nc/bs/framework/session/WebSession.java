/*
 * Stand-in for the host platform: the values of one signed-in browser session.
 */
package nc.bs.framework.session;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WebSession {

	private final Map<String, String> values = new ConcurrentHashMap<String, String>();

	public String getValue(String name) {
		return values.get(name);
	}

	public void setValue(String name, String value) {
		if (value != null) {
			values.put(name, value);
		}
	}
}
