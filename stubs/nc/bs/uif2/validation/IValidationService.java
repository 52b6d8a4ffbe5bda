/*
 * Stand-in for the host platform: runs a set of rules over an object.
 */
package nc.bs.uif2.validation;

public interface IValidationService {

	void validate(Object obj) throws ValidationException;
}
