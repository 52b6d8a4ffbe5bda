/*
 * Passes each message, and any throwable, unchanged to the platform's nc.bs.logging.Logger.
 */
package fendetor.api.rest.log;

import nc.bs.logging.Logger;

/**
 * 开放平台日志，写入平台日志
 */
public class OPMLogger {

	public static void info(String message) {
		Logger.info(message);
	}

	public static void error(String message, Throwable e) {
		Logger.error(message, e);
	}
}
