/*
 * Stand-in for the host platform: the binding of third-party user ids to local users in the current data source.
 */
package fendetor.pubitf.baseapp.oauth;

import nc.vo.pub.BusinessException;
import nc.vo.sm.UserRefreshTokenVO;

public interface IUserRefreshTokenService {

	UserRefreshTokenVO getUserRefreshTokenByThirdUserid(String thirdUserid) throws BusinessException;
}
