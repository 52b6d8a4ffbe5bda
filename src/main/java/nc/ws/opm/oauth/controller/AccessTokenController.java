/*
 * Issues OAuth2 access tokens for four grant types: authorization_code, client_credentials,
 * password and refresh_token. After each parameter is passed through UAPESAPI.sqlEncode, the
 * client's ThirdAppVO is resolved. The NccConfigCenterConst client id gets a record built from
 * constants. Any other client is looked up in a data source chosen by dsname or by the business
 * center code. The app must be enabled, its decrypted client secret must match, and a SHA-256
 * signature over grant-specific fields must verify before OAuth2Service creates the token. Every
 * failure becomes an error response from ResponseUtil.
 */
package nc.ws.opm.oauth.controller;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import nc.bcmanage.bs.IBusiCenterManageService;
import nc.bcmanage.vo.BusiCenterVO;
import nc.bs.dao.BaseDAO;
import nc.bs.framework.common.InvocationInfoProxy;
import nc.bs.framework.common.NCLocator;
import nc.bs.uap.util.sec.esapi.UAPESAPI;
import nc.itf.uap.rbac.IUserManageQuery;
import nc.vo.org.GroupVO;
import nc.vo.pub.BusinessException;
import nc.vo.sm.UserVO;
import nc.ws.opm.oauth.pojo.AccessToken;
import nc.ws.opm.oauth.pojo.NccConfigCenterConst;
import nc.ws.opm.oauth.pojo.UserLoginVO;
import nc.ws.opm.oauth.service.OAuth2Service;
import nc.ws.opm.oauth.service.UserLoginService;
import nc.ws.opm.pub.cache.OAuthCache;
import nc.ws.opm.pub.exception.BizException;
import nc.ws.opm.pub.utils.result.APIErrCodeEnum;
import nc.ws.opm.pub.utils.result.ResponseUtil;
import nc.ws.opm.pub.utils.security.SHA256Util;
import nc.ws.opm.pub.utils.security.SecurityUtil;
import nc.ws.opm.thirdapp.service.IThirdAppService;
import nc.ws.opm.thirdapp.vo.ThirdAppVO;

import fendetor.api.rest.log.OPMLogger;
import fendetor.commons.collections.CollectionUtils;
import fendetor.commons.lang.ArrayUtils;

import org.apache.commons.lang3.StringUtils;
import org.apache.oltu.oauth2.as.request.OAuthTokenRequest;
import org.apache.oltu.oauth2.common.message.types.GrantType;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
public class AccessTokenController {

	private static final String BIZ_CENTER = "biz_center";

	private static final String REFRESH_TOKEN = "refresh_token";

	@Autowired
	private OAuth2Service oAuth2Service;

	@Autowired
	private UserLoginService userLoginService;

	/**
	 * Cached DAO paired with baseDAODataSource; both are read and replaced only inside the
	 * synchronized getBaseDAO, and they are shared by all requests to this controller.
	 */
	private BaseDAO baseDAO;

	private String baseDAODataSource;

	@RequestMapping(value = "/opm/accesstoken", method = RequestMethod.POST)
	public Object getToken(HttpServletRequest request) {
		// Stays null when grant_type matches none of the four branches, so ResponseUtil then
		// builds its response from null.
		AccessToken accesstoken = null;
		try {
			// Oltu validates the token request here; if validation fails it throws, and the
			// generic catch turns the message into an error response.
			OAuthTokenRequest oauthRequest = new OAuthTokenRequest(request);
			String grant_type = UAPESAPI.sqlEncode(oauthRequest.getGrantType());
			String code = UAPESAPI.sqlEncode(oauthRequest.getCode());
			String redirect_uri = UAPESAPI.sqlEncode(oauthRequest.getRedirectURI());
			String client_id = UAPESAPI.sqlEncode(oauthRequest.getClientId());
			String client_secret = UAPESAPI.sqlEncode(oauthRequest.getClientSecret());
			String signature = UAPESAPI.sqlEncode(request.getParameter("signature"));
			String bizCenterCode = UAPESAPI.sqlEncode(request.getParameter(BIZ_CENTER));
			String dsName = UAPESAPI.sqlEncode(request.getParameter("dsname"));
			String userCode = UAPESAPI.sqlEncode(request.getParameter("usercode"));
			String groupCode = UAPESAPI.sqlEncode(request.getParameter("groupcode"));
			OPMLogger.info("bizCenterCode :: " + bizCenterCode);
			OPMLogger.info("dsName :: " + dsName);
			OPMLogger.info("userCode :: " + userCode);
			OPMLogger.info("groupcode :: " + groupCode);
			ThirdAppVO thirdAppVO = null;
			// 根据不同的业务中心获取本地数据源名称
			if (NccConfigCenterConst.NCC_CONFIG_CENTER.getClientId().equals(client_id)) {
				thirdAppVO = new ThirdAppVO();
				thirdAppVO.setApp_id(NccConfigCenterConst.NCC_CONFIG_CENTER.getClientId());
				thirdAppVO.setApp_secret(NccConfigCenterConst.NCC_CONFIG_CENTER.getClientSecret());
				thirdAppVO.setPublic_key(NccConfigCenterConst.NCC_CONFIG_CENTER.getPublicKey());
				thirdAppVO.setPrivate_key(NccConfigCenterConst.NCC_CONFIG_CENTER.getPrivateKey());
				thirdAppVO.setSecurity_level(NccConfigCenterConst.NCC_CONFIG_CENTER.getSecurityLevel());
			} else {
				// Without dsname, the biz_center code selects the data source; an unknown code
				// stops the request.
				if (StringUtils.isBlank(dsName)) {
					BusiCenterVO busiCenterVO = NCLocator.getInstance()
							.lookup(IBusiCenterManageService.class).getBusiCenterByCode(bizCenterCode);
					if (busiCenterVO == null) {
						throw new BizException("", "Invalid FendeTor busiCenter");
					}
					dsName = busiCenterVO.getDataSourceName();
				}
				// The data source is recorded in OAuthCache and set on the invocation context
				// before the registry lookup, so that the lookup reads from that data source.
				OAuthCache.put_logininfo("dataSource", dsName);
				InvocationInfoProxy.getInstance().setUserDataSource(dsName);
				// 根据传递的client_id查询授权信息
				thirdAppVO = getThirdAppService().getThirdAppInfoByAppId(client_id);
			}
			if (thirdAppVO == null) {
				throw new BizException("", "Third-party applications are not registered");
			}
			// 启用状态为2时才允许获取token
			if (thirdAppVO.getEnablestate().intValue() != 2) {
				throw new BizException("", "ThirdApp【" + thirdAppVO.getCode() + "】has disabled，this request is blocked!");
			}
			// Fallbacks from the app record. The user code fallback matters only to the
			// client_credentials branch, because the password grant takes its user name from the
			// request.
			if (StringUtils.isBlank(dsName)) {
				dsName = thirdAppVO.getDataSourceName();
			}
			if (StringUtils.isBlank(userCode)) {
				userCode = thirdAppVO.getUser_code();
			}
			// client_secret arrives encrypted and is decrypted with the app's private key. The
			// plaintext must equal the stored app_secret, and it then becomes part of every
			// signature source below.
			String appSecret = SecurityUtil.priDecrypt(thirdAppVO.getPrivate_key(), client_secret);
			if (!appSecret.equals(thirdAppVO.getApp_secret())) {
				throw new BizException("", "Third-party applications are not authorized");
			}
			if (GrantType.AUTHORIZATION_CODE.toString().equals(grant_type)) {
				String source = code + redirect_uri + client_id + appSecret;
				checkSign(source, thirdAppVO.getPublic_key(), signature);
				accesstoken = oAuth2Service.createTokenByCode(code, redirect_uri, client_id);
			} else if (GrantType.CLIENT_CREDENTIALS.toString().equals(grant_type)) {
				OPMLogger.info(">>>>>>>>>>>>>>>客户端模式获取token<<<<<<<<<<<<<<");
				String source = client_id + appSecret;
				checkSign(source, thirdAppVO.getPublic_key(), signature);
				UserLoginVO userLoginVO = new UserLoginVO();
				userLoginVO.setUsername(userCode);
				userLoginVO.setDatasource(dsName);
				userLoginVO.setBizCenterCode(bizCenterCode);
				// A login token is requested only when a data source is known; with a blank
				// dsName, the client token is created without one.
				if (StringUtils.isNotBlank(dsName)) {
					userLoginService.getNCToken(userLoginVO);
					if (userLoginVO.getLogin_token() == null) {
						throw new BizException("", "Invalid FendeTor user");
					}
				}
//				userCode 对应的用户是否在groupcode分组中的需求
				if (StringUtils.isNotEmpty(groupCode)){
					checkUserInCurrentGroup(dsName,userCode,groupCode,userLoginVO);
				}

				accesstoken = oAuth2Service.createTokenByClient(userLoginVO, client_id);
			} else if (GrantType.PASSWORD.toString().equals(grant_type)) {
				OPMLogger.info(">>>>>>>>>>>>>>>密码模式获取token<<<<<<<<<<<<<<");
				// The password is also sent encrypted. Its decrypted form is used both in the
				// signature source and for the login.
				String password = SecurityUtil.priDecrypt(thirdAppVO.getPrivate_key(), oauthRequest.getPassword());
				String source = client_id + appSecret + oauthRequest.getUsername() + password;
				checkSign(source, thirdAppVO.getPublic_key(), signature);
				UserLoginVO userLoginVO = new UserLoginVO();
				userLoginVO.setBizCenterCode(bizCenterCode);
				userLoginVO.setUsername(oauthRequest.getUsername());
				userLoginVO.setPassword(password);
				userLoginVO.setDatasource(dsName);
				userLoginService.login(userLoginVO);
				if (userLoginVO.getLogin_token() == null) {
					throw new BizException("", "Invalid FendeTor user or password");
				}
//				登录用户是否在groupcode分组中的需求
				if (StringUtils.isNotEmpty(groupCode)){
					checkUserInCurrentGroup(dsName,userLoginVO.getUsername(),groupCode,userLoginVO);
				}
				accesstoken = oAuth2Service.createTokenByPassword(userLoginVO, client_id);
			} else if (GrantType.REFRESH_TOKEN.toString().equals(grant_type)) {
				// The refresh token is read straight from the request and signed together with the
				// client id and the decrypted secret.
				String refresh_token = request.getParameter(REFRESH_TOKEN);
				String source = client_id + appSecret + refresh_token;
				checkSign(source, thirdAppVO.getPublic_key(), signature);
				accesstoken = oAuth2Service.refreshToken(refresh_token);
			}
		} catch (BizException e) {
			OPMLogger.error(e.getMessage(), e);
			return ResponseUtil.buildResponse(e);
		} catch (Exception e) {
			OPMLogger.error(e.getMessage(), e);
			return ResponseUtil.buildResponse(new BizException("", e.getMessage()));
		}
		return ResponseUtil.buildResponse(accesstoken);
	}

	/**
	 * 校验username对应的用户是否共享在groupcode分组中
	 *
	 * 1、用户共享了分组，且分组中包含groupcode，提取用户共享分组
	 *
	 * 2、用户没有共享分组，但groupcode是用户自己所属的分组，提取分组
	 *
	 * 3、其余情况（含用户不存在），抛出异常
	 */
	private void checkUserInCurrentGroup(String dsName, String userCode, String groupCode, UserLoginVO userLoginVO) throws BusinessException, BizException {
		// Both callers already test groupCode for emptiness, so this guard only matters for new
		// callers.
		if (StringUtils.isEmpty(groupCode)) {
			return;
		}
		//  根据编码查询用户
		IUserManageQuery service = NCLocator.getInstance().lookup(IUserManageQuery.class);
		// An unknown user leaves userID null and groups null, which leads to the exception below
		// (case 3 of the method comment).
		UserVO user = service.findUserByCode(userCode, dsName);
		String userID = user == null ? null : user.getCuserid();
		GroupVO[] groups = null;
		if (StringUtils.isNotEmpty(userID)) {
			BaseDAO dao = getBaseDAO(dsName);
//			查询用户共享分组

			String condition = " pk_group in (select pk_group from sm_user_share where sm_user_share.cuserid = '" + userID + "')";
			Collection collection = dao.retrieveByClause(GroupVO.class, condition);
			groups = CollectionUtils.isEmpty(collection) ? null : (GroupVO[]) collection.toArray(new GroupVO[collection.size()]);
//			如果用户没有共享分组，按groupcode查询分组，且只认用户自己所属的分组
			if (ArrayUtils.isEmpty(groups)) {
				condition = " code = '" + groupCode + "'";
				collection = dao.retrieveByClause(GroupVO.class, condition);
				// user is non-null here because userID came from it. Only groups whose pk equals
				// the user's own pk_group survive, so for example a matching code in another group
				// is dropped.
				collection.removeIf(group -> !((GroupVO) group).getPk_group().equals(user.getPk_group()));
				groups = CollectionUtils.isEmpty(collection) ? null : (GroupVO[]) collection.toArray(new GroupVO[collection.size()]);
			}
		}
		if (ArrayUtils.isEmpty(groups)) {
			throw new BizException(APIErrCodeEnum.BUSINESSEXCCODE.getCode(), "The parameter groupcode is not a group shared by the parameter usercode, please confirm the parameter!");
		}
		// Maps each group code to its pk; if two groups share a code, the later one in the array
		// wins.
		Map<String, String> groupCodeAndPk = new HashMap<String, String>();
		if (ArrayUtils.isNotEmpty(groups)) {
			Arrays.stream(groups).forEach(group -> groupCodeAndPk.put(group.getCode(), group.getPk_group()));
			Set<String> groupCodes = groupCodeAndPk.keySet();
			groupCodes.forEach(code -> OPMLogger.info("groupcodes :: " + code));
			// Even when the user has shared groups, groupcode must be one of their codes; the
			// own-group fallback is not tried in that case.
			if (!groupCodes.contains(groupCode)) {
				throw new BizException(APIErrCodeEnum.BUSINESSEXCCODE.getCode(), "The parameter groupcode is not a group shared by the parameter usercode, please confirm the parameter!");
			}
			OPMLogger.info("grouppk :: " + groupCodeAndPk.get(groupCode));
			// The group pk, not the code, is stored through setGroupCode.
			userLoginVO.setGroupCode(groupCodeAndPk.get(groupCode));
		}
	}

	private void checkSign(String source, String key, String signature) throws BizException {
		// CR and LF are removed from the public key, which is then both appended to the source and
		// passed as the second argument to SHA256Util. A missing signature never equals the
		// computed value, so it always fails.
		String sign = SHA256Util.getSHA256(source + key.replaceAll("\r|\n", ""), key.replaceAll("\r|\n", ""));
		if (!sign.equals(signature)) {
			throw new BizException("", "Failed to verify signature for get token");
		}
	}

	private IThirdAppService getThirdAppService() {
		return NCLocator.getInstance().lookup(IThirdAppService.class);
	}

	/**
	 * Reuses the DAO while the data source name is unchanged. A different name rebuilds it, and an
	 * empty name yields a default BaseDAO. Synchronization keeps the DAO and its name updated
	 * together.
	 */
	private synchronized BaseDAO getBaseDAO(String dsName) {
		if (baseDAO == null || !StringUtils.equals(baseDAODataSource, dsName)) {
			baseDAO = StringUtils.isNotEmpty(dsName) ? new BaseDAO(dsName) : new BaseDAO();
			baseDAODataSource = dsName;
		}
		return baseDAO;
	}

}
