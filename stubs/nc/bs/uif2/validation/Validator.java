/*
 * Stand-in for the host platform: a rule; null when the object passes.
 */
package nc.bs.uif2.validation;

public interface Validator {

	ValidationFailure validate(Object obj);
}
