/*
 * Stand-in for the host platform: the unique rule of basic data. The host reads unique fields from
 * metadata; here the rule is that a code, where a value object has one, is not used by another row
 * of its table.
 */
package nc.vo.util;

import nc.bs.dao.BaseDAO;
import nc.bs.dao.DAOException;
import nc.bs.uif2.validation.ValidationFailure;
import nc.bs.uif2.validation.Validator;
import nc.vo.pub.SuperVO;

public class BDUniqueRuleValidate implements Validator {

	@Override
	public ValidationFailure validate(Object obj) {
		Object[] objs = obj instanceof Object[] ? (Object[]) obj : new Object[] { obj };
		for (Object o : objs) {
			if (!(o instanceof SuperVO) || SuperVO.findField(o.getClass(), "code") == null) {
				continue;
			}
			SuperVO vo = (SuperVO) o;
			Object code = vo.getAttributeValue("code");
			String pk = vo.getPrimaryKey();
			String sql = "select count(1) from " + vo.getTableName() + " where code = ? and " + vo.getPKFieldName() + " <> ?";
			try {
				Object count = new BaseDAO().executeQuery(sql, rs -> rs.next() ? rs.getInt(1) : 0, code, pk == null ? "" : pk);
				if (code != null && (Integer) count > 0) {
					return new ValidationFailure("编码【" + code + "】已存在");
				}
			} catch (DAOException e) {
				return new ValidationFailure(e.getMessage());
			}
		}
		return null;
	}
}
