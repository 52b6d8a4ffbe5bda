/*
 * Stand-in for the host platform: a validation service running each rule in turn; the messages of
 * all failed rules make one ValidationException.
 */
package nc.bs.uif2.validation;

import java.util.ArrayList;
import java.util.List;

public class ValidationFrameworkUtil {

	public static IValidationService createValidationService(Validator[] validators) {
		return obj -> {
			List<String> messages = new ArrayList<String>();
			for (Validator validator : validators) {
				ValidationFailure failure = validator.validate(obj);
				if (failure != null) {
					messages.add(failure.getMessage());
				}
			}
			if (!messages.isEmpty()) {
				throw new ValidationException(String.join("\n", messages));
			}
		};
	}
}
