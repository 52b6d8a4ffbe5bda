/*
 * Authenticates a third-party cloud user by tenant id, user id and app id plus a SHA-256
 * signature, and returns a UserLoginVO that carries a platform login token. It resolves the
 * tenant's data source through a cache in OAuthCache, loads the user's stored refresh token and
 * verifies the signature against it. It then reuses a cached session map keyed by tenant id plus
 * user id; if that map is absent or expired, it logs the bound user in and caches a new one. The
 * session map shares OAuthCache's refresh-token store with OAuth2ServiceImpl, but its key is the
 * tenant-plus-user string.
 */
package nc.ws.opm.oauth.service.impl;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import nc.bs.dao.BaseDAO;
import nc.bs.dao.DAOException;
import nc.bs.framework.common.InvocationInfoProxy;
import nc.bs.framework.common.NCLocator;
import nc.bs.framework.server.ISecurityTokenCallback;
import nc.pub.tool.SecureRandomProxy;
import nc.vo.pub.BusinessException;
import nc.vo.sm.UserRefreshTokenVO;
import nc.vo.sm.UserVO;
import nc.ws.opm.oauth.pojo.AccessToken;
import nc.ws.opm.oauth.pojo.UserLoginVO;
import nc.ws.opm.oauth.service.YonyouCloudAuthService;
import nc.ws.opm.pub.cache.OAuthCache;
import nc.ws.opm.pub.exception.BizException;
import nc.ws.opm.pub.utils.TenantidUtil;
import nc.ws.opm.pub.utils.security.SHA256Util;

import fendetor.api.rest.log.OPMLogger;
import fendetor.pubitf.baseapp.oauth.IUserRefreshTokenService;

import org.apache.commons.lang3.StringUtils;

public class YonyouCloudAuthServiceImpl implements YonyouCloudAuthService {
	private static SecureRandom rand = SecureRandomProxy.getRandomInstance();

	@Override
	public UserLoginVO checkToken(String cuser_id, String app_id,
			String tenant_id, String signature) throws BizException {
		UserLoginVO userLoginVO = null;
		try {
			String dataSource = (String) OAuthCache.get_logininfo(tenant_id
					+ cuser_id);
			if (StringUtils.isBlank(dataSource)) {
				dataSource = TenantidUtil.queryBusiCenterVOByTenantid(tenant_id)
						.getDataSourceName();
				if (StringUtils.isBlank(dataSource)) {
					throw new BizException("", "非法请求");
				} else {
					OAuthCache.put_logininfo(tenant_id + cuser_id, dataSource);
				}
			}
			InvocationInfoProxy.getInstance().setUserDataSource(dataSource);
			UserRefreshTokenVO urtVO = NCLocator.getInstance()
					.lookup(IUserRefreshTokenService.class)
					.getUserRefreshTokenByThirdUserid(cuser_id);
			if (urtVO == null) {
				throw new BizException("", "用户未绑定");
			}
			String refresh_token = urtVO.getRefresh_token();
			// The signature is checked before any cached session is used, so a wrong signature
			// fails even when a session exists.
			checkSign(signature, tenant_id, cuser_id, app_id, refresh_token);
			Map<String, Object> accTokenMap = OAuthCache
					.get_refreshtoken(tenant_id + cuser_id);
			if (accTokenMap != null && !accTokenMap.isEmpty()) {
				long now = System.currentTimeMillis();
				AccessToken accessToken = (AccessToken) accTokenMap
						.get("token");
				// Uses the same strict test as OAuth2ServiceImpl.checkToken. With the 100000 ms
				// set in putAccTokenMap, a session stays usable for 100 seconds after it is
				// cached.
				if (now - accessToken.getTs() > accessToken.getExpires_in()) {
					userLoginVO = null;
				} else {
					userLoginVO = (UserLoginVO) accTokenMap.get("uservo");
				}
			}
			if (userLoginVO == null) {
				userLoginVO = nccLogin(dataSource, urtVO.getPk_user());
				accTokenMap = new HashMap<String, Object>();
				putAccTokenMap(accTokenMap, userLoginVO, refresh_token, app_id,
						tenant_id + cuser_id);
			}
			return userLoginVO;
		} catch (BusinessException e) {
			throw new BizException(e.getErrorCodeString(), e.getMessage());
		}
	}

	/**
	 * 认云签名认证
	 * 
	 * @param signature
	 * @param tenant_id
	 * @param cuser_id
	 * @param app_id
	 * @param refresh_token
	 * @throws BizException
	 */
	private void checkSign(String signature, String tenant_id, String cuser_id,
			String app_id, String refresh_token) throws BizException {
		// The expected signature is the SHA-256 of tenant id, user id and app id concatenated with
		// the SHA-256 of the stored refresh token. For example, tenant "t1", user "u1" and app
		// "a1" must sign "t1u1a1" followed by the hash of the refresh token. A blank computed
		// value never matches.
		String seed = tenant_id + cuser_id + app_id;
		String signString = SHA256Util.getSHA256(seed
				+ SHA256Util.getSHA256(refresh_token));
		if (!StringUtils.isBlank(signString) && signString.equals(signature)) {
			return;
		}
		throw new BizException("", "请求不安全");
	}

	private UserLoginVO nccLogin(String dataSource, String userPK)
			throws BizException {
		UserLoginVO userLoginVO = null;
		UserVO userVO = null;
		try {
			BaseDAO dao = new BaseDAO();
			// The user is loaded by the primary key from the stored refresh-token binding. If no
			// user is found, a BizException is raised, and a DAO failure also becomes a
			// BizException.
			userVO = (UserVO) dao.retrieveByPK(UserVO.class, userPK);
			if (userVO == null) {
				throw new BizException("用户为绑定");
			}
			byte[] token = null;
			try {
				byte sysid = InvocationInfoProxy.getInstance().getSysid();
				InvocationInfoProxy.getInstance().setUserCode(
						userVO.getUser_code());
				ISecurityTokenCallback sc = NCLocator
						.getInstance().lookup(ISecurityTokenCallback.class);
				// The token is minted from "sysid:userPK" in UTF-8 and 64 fresh random bytes,
				// after the user code has been set on the invocation context.
				byte[] bytes = new byte[64];
				rand.nextBytes(bytes);
				token = sc.token(
						(sysid + ":" + userVO.getPrimaryKey()).getBytes("UTF-8"),
						bytes);
			} catch (UnsupportedEncodingException e) {
				OPMLogger.error(e.getMessage(), e);
			}
			userLoginVO = userVoToUserLoginVO(dataSource, userVO);
			userLoginVO.setLogin_token(token);
		} catch (DAOException e) {
			throw new BizException("数据异常");
		}
		return userLoginVO;
	}

	private UserLoginVO userVoToUserLoginVO(String dataSource, UserVO userVO) {
		UserLoginVO userLoginVO = new UserLoginVO();
		userLoginVO.setDatasource(dataSource);
		userLoginVO.setUsername(userVO.getUser_code());
		userLoginVO.setGroupCode(userVO.getPk_group());
		return userLoginVO;
	}

	/**
	 * @param accTokenMap
	 * @param userLoginVO
	 * @param refresh_token
	 * @param app_id
	 * @param refreshtoken
	 */
	private void putAccTokenMap(Map<String, Object> accTokenMap,
			UserLoginVO userLoginVO, String refresh_token, String app_id,
			String refreshtoken) {
		AccessToken accessToken = new AccessToken();
		// 100000 ms is 100 seconds. The token carries no access token or grant type, only the
		// refresh token, the expiry and ts. The map is stored under the tenant-plus-user key
		// passed as refreshtoken, not under refresh_token.
		accessToken.setExpires_in(100000L);
		accessToken.setRefresh_token(refresh_token);
		accessToken.setTs(System.currentTimeMillis());
		accTokenMap.put("uservo", userLoginVO);
		accTokenMap.put("client_id", app_id);
		accTokenMap.put("token", accessToken);
		OAuthCache.put_refreshtoken(refreshtoken, accTokenMap);
	}

}
