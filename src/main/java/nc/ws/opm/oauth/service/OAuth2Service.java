package nc.ws.opm.oauth.service;

import nc.ws.opm.oauth.pojo.AccessToken;
import nc.ws.opm.oauth.pojo.UserLoginVO;
import nc.ws.opm.pub.exception.BizException;

import org.apache.oltu.oauth2.common.exception.OAuthSystemException;

/**
 * OAuth2.0 授权相关接口
 * 
 *
 */
public interface OAuth2Service {
	/**
	 * 客户端 授权码模式获取授权码：第一步
	 * 
	 * @param userLoginVO
	 * @param redirect_uri
	 * @param client_id
	 * @return code 授权码
	 * @throws OAuthSystemException
	 */
	public String createCode(UserLoginVO userLoginVO, String redirect_uri,
			String client_id) throws OAuthSystemException;

	/**
	 * 客户端 通过授权码获取token模式
	 * @param code
	 * @param redirect_uri
	 * @param client_id
	 * @return
	 * @throws BizException
	 * @throws OAuthSystemException
	 */
	public AccessToken createTokenByCode(String code, String redirect_uri,
			String client_id) throws BizException, OAuthSystemException;

	/**
	 * 根据accessToken校验
	 * 
	 * @param accesstoken
	 * @return
	 * @throws BizException
	 */
	public UserLoginVO checkToken(String accesstoken) throws BizException;

	/**
	 * refreshToken 刷新模式
	 * 
	 * @param refreshtoken
	 * @return
	 * @throws BizException
	 * @throws OAuthSystemException
	 */
	public AccessToken refreshToken(String refreshtoken) throws BizException,
			OAuthSystemException;

	/**
	 * 客户端 资源所有者密码模式
	 * 
	 * @param userLoginVO
	 * @param client_id
	 * @return
	 * @throws BizException
	 * @throws OAuthSystemException
	 */
	public AccessToken createTokenByPassword(UserLoginVO userLoginVO,
			String client_id) throws BizException, OAuthSystemException;

	/**
	 * 客户端 客户端凭证模式
	 * 
	 * @param userLoginVO
	 * @param client_id
	 * @return
	 * @throws BizException
	 * @throws OAuthSystemException
	 */
	public AccessToken createTokenByClient(UserLoginVO userLoginVO,
			String client_id) throws BizException, OAuthSystemException;
}
