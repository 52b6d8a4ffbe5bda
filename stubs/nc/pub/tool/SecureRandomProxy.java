/*
 * Stand-in for the host platform: hands out a SecureRandom.
 */
package nc.pub.tool;

import java.security.SecureRandom;

public class SecureRandomProxy {

	public static SecureRandom getRandomInstance() {
		return new SecureRandom();
	}
}
