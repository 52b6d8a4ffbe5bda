/*
 * Stand-in for the host platform: users by code in a data source.
 */
package nc.itf.uap.rbac;

import nc.vo.pub.BusinessException;
import nc.vo.sm.UserVO;

public interface IUserManageQuery {

	UserVO findUserByCode(String userCode, String dataSource) throws BusinessException;
}
