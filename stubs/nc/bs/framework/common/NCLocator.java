/*
 * Stand-in for the host platform: finds the implementation of a service interface. Registrations
 * are "interface=implementation" lines in nclocator.properties (the host's, in stubs/) and
 * META-INF/nclocator.properties (the module's); each implementation is created once.
 */
package nc.bs.framework.common;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class NCLocator {

	private static final NCLocator INSTANCE = new NCLocator();

	private final Properties registry = new Properties();

	private final Map<String, Object> services = new ConcurrentHashMap<String, Object>();

	private NCLocator() {
		try {
			for (String name : new String[] { "nclocator.properties", "META-INF/nclocator.properties" }) {
				Enumeration<URL> urls = NCLocator.class.getClassLoader().getResources(name);
				while (urls.hasMoreElements()) {
					try (InputStream in = urls.nextElement().openStream()) {
						registry.load(in);
					}
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static NCLocator getInstance() {
		return INSTANCE;
	}

	@SuppressWarnings("unchecked")
	public <T> T lookup(Class<T> itf) {
		return (T) services.computeIfAbsent(itf.getName(), name -> {
			String impl = registry.getProperty(name);
			if (impl == null) {
				throw new IllegalStateException("no service registered for " + name);
			}
			try {
				return Class.forName(impl.trim()).getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("cannot create " + impl, e);
			}
		});
	}
}
