package nc.ws.opm.oauth.service;

import nc.ws.opm.oauth.pojo.UserLoginVO;
import nc.ws.opm.pub.exception.BizException;

/**
 * Turns a signed third-party user request into a local login, or throws BizException.
 */
public interface YonyouCloudAuthService {
	/**
	 * 认云-登录信息查询
	 * 
	 * @param cuser_id
	 *            用户唯一标识
	 * @param app_id
	 *            应用唯一标识
	 * @param tenant_id
	 *            租户唯一标识
	 * @param signature
	 *            签名
	 * @return
	 */
	public UserLoginVO checkToken(String cuser_id, String app_id,
			String tenant_id, String signature) throws BizException;

}
