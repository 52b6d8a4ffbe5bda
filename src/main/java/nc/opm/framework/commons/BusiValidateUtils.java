/*
 * Runs the uif2 validation framework over value objects: a uniqueness rule before insert and
 * update, a reference check before delete, and ts checks through BDVersionValidationUtil.
 */
package nc.opm.framework.commons;

import nc.bs.uif2.validation.IValidationService;
import nc.bs.uif2.validation.ValidationException;
import nc.bs.uif2.validation.ValidationFailure;
import nc.bs.uif2.validation.ValidationFrameworkUtil;
import nc.bs.uif2.validation.Validator;
import nc.vo.pub.AggregatedValueObject;
import nc.vo.pub.BusinessException;
import nc.vo.pub.SuperVO;
import nc.vo.util.BDReferenceChecker;
import nc.vo.util.BDUniqueRuleValidate;
import nc.vo.util.BDVersionValidationUtil;

import fendetor.commons.lang.ArrayUtils;

public class BusiValidateUtils {

	/**
	 * 新增时使用的校验规则
	 * @param vo
	 * @throws ValidationException
	 */
	public static void insertValidateVO(Object vo) throws ValidationException {
		// Each call builds a fresh validation service around one uniqueness validator, and a
		// failure surfaces as ValidationException.
		Validator[] validators = { new CommonBDUniqueRuleValidate() };
		IValidationService validateService = ValidationFrameworkUtil
				.createValidationService(validators);
		validateService.validate(vo);
	}

	/**
	 * Applies the same uniqueness rule as insertValidateVO.
	 */
	public static void updateValidateVO(Object vo) throws ValidationException {
		Validator[] validators = { new CommonBDUniqueRuleValidate() };
		IValidationService validateService = ValidationFrameworkUtil
				.createValidationService(validators);
		validateService.validate(vo);
	}

	public static void deleteValidateVO(Object vo) throws BusinessException {
		// The shared BDReferenceChecker instance is the only validator here, so deletion is
		// checked against references rather than uniqueness.
		Validator[] validators = { BDReferenceChecker.getInstance() };
		IValidationService validationService = ValidationFrameworkUtil
				.createValidationService(validators);
		validationService.validate(vo);
	}

	public static void validateTs(SuperVO... vos) throws BusinessException {
		BDVersionValidationUtil.validateSuperVO(vos);
	}

	/**
	 * Normalises input for BDUniqueRuleValidate. A single object becomes a one-element array, and
	 * each aggregate is replaced by its parent VO, so [vo, agg] is checked as [vo,
	 * agg.getParentVO()]. Null or an empty array is passed to the parent validator unchanged.
	 */
	public static class CommonBDUniqueRuleValidate extends BDUniqueRuleValidate {
		@Override
		public ValidationFailure validate(Object objects) {

			Object[] checkObjects = new Object[0];
			if (objects != null
					&& !(objects.getClass().isArray() && ((Object[]) objects).length == 0)) {
				if (objects.getClass().isArray()) {
					checkObjects = (Object[]) objects;
				} else {
					checkObjects = new Object[] { objects };
				}
				SuperVO[] vos = new SuperVO[0];
				for (int i = 0; i < checkObjects.length; i++) {
					Object checkObject = checkObjects[i];
					if (checkObject instanceof SuperVO) {
						vos = (SuperVO[]) ArrayUtils.add(vos, checkObject);
					} else if (checkObject instanceof AggregatedValueObject) {
						vos = (SuperVO[]) ArrayUtils.add(vos,
								(SuperVO) ((AggregatedValueObject) checkObject).getParentVO());
					} else {
						// Any element that is neither a SuperVO nor an aggregate aborts the whole
						// check, rather than being skipped.
						throw new IllegalArgumentException(
								"vo type illegal ,must be supervo or aggvo!");
					}
				}
				return super.validate(vos);
			} else {
				return super.validate(objects);
			}
		}
	}
}
