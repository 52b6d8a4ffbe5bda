/*
 * Stand-in for the host platform: refuses to delete data that other data refers to. The host
 * learns references from metadata; this stand-in has no metadata of references, so no object is
 * referred to and every delete passes.
 */
package nc.vo.util;

import nc.bs.uif2.validation.ValidationFailure;
import nc.bs.uif2.validation.Validator;

public class BDReferenceChecker implements Validator {

	private static final BDReferenceChecker INSTANCE = new BDReferenceChecker();

	public static BDReferenceChecker getInstance() {
		return INSTANCE;
	}

	@Override
	public ValidationFailure validate(Object obj) {
		return null;
	}
}
