/*
 * Stand-in for the host platform: the host log, on java.util.logging.
 */
package nc.bs.logging;

import java.util.logging.Level;

public class Logger {

	private static final java.util.logging.Logger LOG = java.util.logging.Logger.getLogger("nc");

	public static void info(Object message) {
		LOG.info(String.valueOf(message));
	}

	public static void error(Object message) {
		if (message instanceof Throwable) {
			error(((Throwable) message).getMessage(), (Throwable) message);
		} else {
			LOG.severe(String.valueOf(message));
		}
	}

	public static void error(Object message, Throwable e) {
		LOG.log(Level.SEVERE, String.valueOf(message), e);
	}
}
