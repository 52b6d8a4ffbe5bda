/*
 * Stand-in for the host platform: users by code in a data source, for sign-in.
 */
package nc.login.bs;

import nc.vo.pub.BusinessException;
import nc.vo.sm.UserVO;

public interface INCUserQueryService {

	UserVO findUserVO(String dataSource, String userCode) throws BusinessException;
}
