/*
 * Loads opmconfig.properties from the classpath once, when the class is first initialised, and
 * answers key lookups from it.
 */
package nc.ws.opm.pub.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 开放平台配置，取自 opmconfig.properties；没有该项时返回null
 */
public class OPMConfig {

	private static final Properties PROPS = new Properties();

	static {
		// A missing file leaves the properties empty, so every lookup returns null; a read failure
		// is rethrown and makes class initialisation fail.
		try (InputStream in = OPMConfig.class.getClassLoader().getResourceAsStream("opmconfig.properties")) {
			if (in != null) {
				PROPS.load(in);
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String getValue(String key) {
		return PROPS.getProperty(key);
	}
}
