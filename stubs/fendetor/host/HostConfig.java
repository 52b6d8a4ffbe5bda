/*
 * Stand-in for the host platform: the host's settings, read from host.properties on the class path;
 * a system property host.<key> overrides a line of the file.
 */
package fendetor.host;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class HostConfig {

	private static final Properties PROPS = new Properties();

	static {
		try (InputStream in = HostConfig.class.getClassLoader().getResourceAsStream("host.properties")) {
			if (in != null) {
				PROPS.load(in);
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String get(String key) {
		return System.getProperty("host." + key, PROPS.getProperty(key));
	}
}
