/*
 * Issues and validates OAuth2 tokens for the authorization-code, password and client-credentials
 * grants, and keeps token state in OAuthCache: code to request map, access token to refresh token,
 * refresh token to a map of user, token and client id, and client id plus username plus group code
 * to refresh token. createCode must run before createTokenByCode. All three create methods go
 * through getToken, which reuses, refreshes or creates a token before saveTokenCache writes the
 * three token mappings. checkToken follows access token to refresh token to stored map, and
 * refreshToken swaps in a new access token.
 */
package nc.ws.opm.oauth.service.impl;

import java.util.HashMap;
import java.util.Map;

import nc.ws.opm.oauth.pojo.AccessToken;
import nc.ws.opm.oauth.pojo.UserLoginVO;
import nc.ws.opm.oauth.service.OAuth2Service;
import nc.ws.opm.pub.cache.OAuthCache;
import nc.ws.opm.pub.exception.BizException;
import nc.ws.opm.pub.utils.OPMConfig;
import nc.ws.opm.pub.utils.security.SecurityUtil;

import fendetor.api.rest.log.OPMLogger;

import org.apache.commons.lang3.StringUtils;
import org.apache.oltu.oauth2.as.issuer.MD5Generator;
import org.apache.oltu.oauth2.as.issuer.OAuthIssuer;
import org.apache.oltu.oauth2.as.issuer.OAuthIssuerImpl;
import org.apache.oltu.oauth2.common.exception.OAuthSystemException;
import org.apache.oltu.oauth2.common.message.types.GrantType;
import org.springframework.stereotype.Service;

/**
 * OAuth2.0 授权相关接口服务层
 * 
 *
 */
@Service
public class OAuth2ServiceImpl implements OAuth2Service {
	/**
	 * Milliseconds, compared with currentTimeMillis differences: 1000000 is about 16.7 minutes.
	 * createToken overwrites it from config, so on this shared service instance the last
	 * configured value applies to later tokens.
	 */
	private long expiresIn = 1000000L;
  
	/**
	 * Stores the user, redirect URI and client id under a new Oltu MD5-generator code, so that
	 * createTokenByCode can later require the same redirect URI and client id.
	 */
	@Override
	public String createCode(UserLoginVO userLoginVO, String redirect_uri,
			String client_id) throws OAuthSystemException {
		OAuthIssuer oauthIssuer = new OAuthIssuerImpl(new MD5Generator());
		String authorizationCode = oauthIssuer.authorizationCode();
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("uservo",userLoginVO);
		map.put("redirect_uri",redirect_uri);
		map.put("client_id",client_id);
		OAuthCache.put_appcode(authorizationCode, map);
		return authorizationCode;
	}

	/**
	 * A missing or empty code entry raises BizException, as does a redirect URI or client id that
	 * is empty or differs from the stored one. The code is removed only after getToken returns, so
	 * a failed check or a failed token build leaves it in the cache.
	 */
	@Override
	public AccessToken createTokenByCode(String code, String redirect_uri,
			String client_id) throws BizException, OAuthSystemException {
		Map<String,Object> codeCache = OAuthCache.get_appcode(code);
		if(codeCache==null||codeCache.isEmpty()){
			throw new BizException("", "请求未被授权");
		}
		String cache_redirect_uri = (String) codeCache.get("redirect_uri");
		String cache_client_id = (String) codeCache.get("client_id");
		if(StringUtils.isEmpty(redirect_uri)||!redirect_uri.equals(cache_redirect_uri)){
			throw new BizException("", "请求已被修改，请重新授权");
		}
		if(StringUtils.isEmpty(client_id)||!client_id.equals(cache_client_id)){
			throw new BizException("", "请求已被修改，请重新授权");
		}
		UserLoginVO userLoginVO = (UserLoginVO) codeCache.get("uservo");
		AccessToken accessToken = getToken(userLoginVO, client_id,GrantType.AUTHORIZATION_CODE);
		OAuthCache.remove_appcode(code);
		return accessToken;
	}

	/**
	 * A token has expired when now minus ts is strictly greater than expires_in: with ts 0 and
	 * expires_in 1000000, now 1000000 passes and now 1000001 fails. An access token whose refresh
	 * map is gone also fails.
	 */
	@Override
	public UserLoginVO checkToken(String accesstoken) throws BizException {
		String refreshToken = OAuthCache.get_accesstoken(accesstoken);
		OPMLogger.info("##OAuth2ServiceImpl::checkToken::refreshToken found:"+StringUtils.isNotEmpty(refreshToken));
		if(StringUtils.isEmpty(refreshToken)){
			throw new BizException("", "token失效，请重新获取token");
		}
		Map<String, Object> refreshTokenMap = OAuthCache
				.get_refreshtoken(refreshToken);
		if (refreshTokenMap!= null&&!refreshTokenMap.isEmpty()) {
			AccessToken accessToken = (AccessToken) refreshTokenMap.get("token");
			long now = System.currentTimeMillis();
			if((now-accessToken.getTs())>accessToken.getExpires_in()){
				throw new BizException("", "请求的access_token已经失效，请重新获取或刷新token");
			}
			return (UserLoginVO) refreshTokenMap.get("uservo");
		}
		throw new BizException("", "请求的refresh_token已经失效，请重新获取或刷新token");
	}

	/**
	 * First drops the cache entry of the current access token so it stops resolving in checkToken,
	 * then gives the stored token a new value and ts. Expires_in, grant type and security key
	 * carry over unchanged.
	 */
	@Override
	public AccessToken refreshToken(String refreshtoken) throws BizException, OAuthSystemException {
		Map<String, Object> accTokenMap = OAuthCache
				.get_refreshtoken(refreshtoken);
		if (accTokenMap == null||accTokenMap.isEmpty()) {
			throw new BizException("", "refresh token已失效，请重新授权");
		}
		AccessToken accessToken = (AccessToken) accTokenMap
				.get("token");
		String clientid = (String) accTokenMap.get("client_id");
		String usercode = ((UserLoginVO) accTokenMap
				.get("uservo")).getUsername();
		String groupcode = ((UserLoginVO) accTokenMap
				.get("uservo")).getGroupCode();
		OAuthCache.remove_accesstoken(accessToken
				.getAccess_token());
		OAuthIssuer oauthIssuer = new OAuthIssuerImpl(
				new MD5Generator());
		// access token equal to the refresh token (client credentials): issue a new pair
		if (refreshtoken.equals(accessToken.getAccess_token())) {
			// The stored map moves to the new key and the client-user-group key is repointed to
			// it. A null group code becomes an empty string here to match the key getToken builds.
			String refresh_token = oauthIssuer
					.refreshToken();
			accessToken.setAccess_token(refresh_token);
			accessToken.setRefresh_token(refresh_token);
			accessToken.setTs(System.currentTimeMillis());
			OAuthCache.remove_refreshtoken(refreshtoken);
			OAuthCache.put_refreshtoken(refresh_token,
					accTokenMap);
			OAuthCache.put_accesstoken(refresh_token,
					refresh_token);
			OAuthCache.put_appidtoken(clientid+usercode+(groupcode == null ? "" : groupcode), refresh_token);
		} else {
			// Other grants keep their refresh token, so only a new access-to-refresh mapping is
			// added and the other keys stay as they were.
			String access_token = oauthIssuer
					.accessToken();
			accessToken.setAccess_token(access_token);
			accessToken.setTs(System.currentTimeMillis());
			OAuthCache.put_accesstoken(
					accessToken.getAccess_token(),
					accessToken.getRefresh_token());
		}
		return accessToken;
	}

	/**
	 * The password is not checked here; the token is keyed only by client id, username and group
	 * code.
	 */
	@Override
	public AccessToken createTokenByPassword(UserLoginVO userLoginVO,
			String client_id) throws BizException, OAuthSystemException {
		return getToken(userLoginVO, client_id,GrantType.PASSWORD);
	}

	@Override
	public AccessToken createTokenByClient(UserLoginVO userLoginVO,
			String client_id) throws BizException, OAuthSystemException {
		return getToken(userLoginVO, client_id,GrantType.CLIENT_CREDENTIALS);
	}
	
	/**
	 * 获取token
	 * 
	 * @param userLoginVO
	 * @param client_id
	 * @return
	 * @throws OAuthSystemException
	 * @throws BizException
	 */
	private synchronized AccessToken getToken(UserLoginVO userLoginVO,
			String client_id, GrantType grantType) throws OAuthSystemException,
			BizException {
		// The method is synchronized on the service instance, so two getToken calls for the same
		// key cannot both miss it and create separate tokens. Writes to expiresIn in createToken
		// are serialized the same way.
		AccessToken accessToken = null;
		// Nulls become empty strings, so client "app1", user "u1" and no group give the key
		// "app1u1", the same key saveTokenCache writes.
		String usercode = userLoginVO.getUsername() == null ? "" : userLoginVO
				.getUsername();
		String groupcode = userLoginVO.getGroupCode() == null ? "" : userLoginVO
				.getGroupCode();
		String oldRefreshToken = OAuthCache.get_appidtoken(client_id
				+ usercode+groupcode);
		if (StringUtils.isNotEmpty(oldRefreshToken)) {
			Map<String, Object> accTokenMap = OAuthCache
					.get_refreshtoken(oldRefreshToken);
			if (accTokenMap != null&&!accTokenMap.isEmpty()) {
				AccessToken oldToken = (AccessToken)accTokenMap.get("token");
				long expires_in = oldToken.getExpires_in() ;
				long ts = oldToken.getTs();
				// A cached token of another grant type is ignored; a new one is created below and
				// saveTokenCache repoints the key to it.
				if(grantType.toString().equals(oldToken.getGrant_type())){
					long now = System.currentTimeMillis();
					// A token is reused while now is before ts plus expires_in: ts 5000 with
					// expires_in 1000000 is reused until now reaches 1005000, and refreshed after
					// that. Reuse resets ts to now, so each call extends the token's life, and
					// saveTokenCache stores the new ts.
					if (ts+expires_in-now>0) {
						OPMLogger.info("##OAuth2ServiceImpl::access_token:未超时");
						accessToken = (AccessToken) accTokenMap.get("token");
						accessToken.setTs(now);
					} else {
						OPMLogger.info("##OAuth2ServiceImpl::access_token:超时");
						accessToken = refreshToken(oldRefreshToken);
					}
				}
			}
		}
		if (accessToken == null) {
			accessToken = createToken(grantType.toString());
			if(GrantType.CLIENT_CREDENTIALS.equals(grantType)){
				accessToken.setAccess_token(accessToken.getRefresh_token());
			}
		}
		saveTokenCache(accessToken,userLoginVO,client_id);
		OPMLogger.info("##OAuth2ServiceImpl::返回access_token");
		return accessToken;
	}

	/**
	 * 生成token 
	 * @return
	 * @throws OAuthSystemException 
	 * @throws BizException 
	 */
	private AccessToken createToken(String grantType) throws OAuthSystemException, BizException {
		// A configured expires_in replaces the shared expiresIn field before use, and a
		// non-numeric value throws NumberFormatException from Long.valueOf. Line separators are
		// stripped from the security key, and any failure while getting it becomes a BizException
		// with the original message.
		AccessToken accessToken = new AccessToken();
		accessToken.setGrant_type(grantType);
		OAuthIssuer oauthIssuer = new OAuthIssuerImpl(new MD5Generator());
		String access_token = oauthIssuer.accessToken();
		String refresh_token = oauthIssuer.refreshToken();
		accessToken.setAccess_token(access_token);
		if(null != OPMConfig.getValue("expires_in")){
			expiresIn = Long.valueOf(OPMConfig.getValue("expires_in"));
		}
		accessToken.setExpires_in(expiresIn);
		accessToken.setRefresh_token(refresh_token);
		accessToken.setTs(System.currentTimeMillis());
		try {
			accessToken.setSecurity_key(SecurityUtil.getKey().replaceAll(
					System.getProperty("line.separator"), ""));
		} catch (Exception e) {
			throw new BizException("", e.getMessage());
		}
		return accessToken;
	}

	/**
	 * 缓存
	 * @param accessToken
	 * @param userLoginVO 
	 * @param client_id 
	 */
	private void saveTokenCache(AccessToken accessToken, UserLoginVO userLoginVO, String client_id) {
		// Each mapping serves a different caller: access token to refresh token serves checkToken,
		// refresh token to a new map of user, token and client id serves checkToken and
		// refreshToken, and the client-user-group key to refresh token serves getToken.
		OPMLogger.info("##OAuth2ServiceImpl::saveTokenCache::refreshToken");
		OPMLogger.info("##OAuth2ServiceImpl::saveTokenCache::accessToken");
		OAuthCache.put_accesstoken(accessToken.getAccess_token(),
				accessToken.getRefresh_token());
		Map<String, Object> accTokenMap = new HashMap<String,Object>();
		accTokenMap.put("uservo",userLoginVO);
		accTokenMap.put("token",accessToken);
		accTokenMap.put("client_id",client_id);
		OAuthCache.put_refreshtoken(accessToken.getRefresh_token(), accTokenMap);
		String usercode = userLoginVO.getUsername() == null ? "" : userLoginVO
				.getUsername();
		String groupcode = userLoginVO.getGroupCode() == null ? "" : userLoginVO
				.getGroupCode();
		OAuthCache.put_appidtoken(client_id+usercode+groupcode, accessToken.getRefresh_token());
	}
}
