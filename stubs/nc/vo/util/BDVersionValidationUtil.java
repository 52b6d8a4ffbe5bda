/*
 * Stand-in for the host platform: the version check before an update; a value object's ts must
 * equal the ts of its stored row.
 */
package nc.vo.util;

import java.util.Objects;

import nc.bs.dao.BaseDAO;
import nc.vo.pub.BusinessException;
import nc.vo.pub.SuperVO;

public class BDVersionValidationUtil {

	public static void validateSuperVO(SuperVO... vos) throws BusinessException {
		for (SuperVO vo : vos) {
			SuperVO stored = (SuperVO) new BaseDAO().retrieveByPK(vo.getClass(), vo.getPrimaryKey());
			if (stored == null) {
				throw new BusinessException("数据已被删除，请刷新");
			}
			if (!Objects.equals(stored.getAttributeValue("ts"), vo.getAttributeValue("ts"))) {
				throw new BusinessException("数据已被修改，请刷新");
			}
		}
	}
}
