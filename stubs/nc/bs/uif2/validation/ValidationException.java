/*
 * Stand-in for the host platform: the failures of a validation, as one business exception.
 */
package nc.bs.uif2.validation;

import nc.vo.pub.BusinessException;

public class ValidationException extends BusinessException {

	private static final long serialVersionUID = 1L;

	public ValidationException(String message) {
		super(message);
	}
}
