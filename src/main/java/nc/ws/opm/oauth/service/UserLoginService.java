/*
 * Declares password login and passwordless token issuance, each filling a UserLoginVO's token.
 */
package nc.ws.opm.oauth.service;

import nc.ws.opm.oauth.pojo.UserLoginVO;

/**
 * nc/公有云 用户认证
 * 
 */
public interface UserLoginService{
	public void login(UserLoginVO vo);
	/**nc 用户身份认证*/
	public void getNCToken(UserLoginVO vo);
}
