/*
 * Stand-in for the host platform: one failed rule, with its message.
 */
package nc.bs.uif2.validation;

public class ValidationFailure {

	private final String message;

	public ValidationFailure(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
