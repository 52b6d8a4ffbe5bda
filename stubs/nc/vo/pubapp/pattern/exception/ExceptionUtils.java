/*
 * Stand-in for the host platform: rethrows a checked exception as an unchecked one.
 */
package nc.vo.pubapp.pattern.exception;

public class ExceptionUtils {

	public static void wrappException(Exception e) {
		if (e instanceof RuntimeException) {
			throw (RuntimeException) e;
		}
		throw new IllegalStateException(e.getMessage(), e);
	}
}
