/*
 * Stand-in for the host platform: a failure of the JDBC layer.
 */
package nc.jdbc.framework.exception;

public class DbException extends Exception {

	private static final long serialVersionUID = 1L;

	public DbException(String message, Throwable cause) {
		super(message, cause);
	}
}
