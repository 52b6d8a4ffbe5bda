/*
 * Issues OAuth access tokens over POST. The handler parses the request, passes each parameter
 * through sqlEncode and then resolves the third-party app. The config-center client gets an app
 * built from constants; any other client is looked up in the database after a data source is
 * chosen from dsname or the business-center code. The app must be enabled, and the client secret,
 * decrypted with the app's private key, must match the stored secret. The grant type then picks a
 * branch, which checks a SHA-256 signature over joined fields plus the app's public key and asks
 * OAuth2Service for a token. The instance keeps a cached DAO and its data-source name, both read
 * and replaced only inside synchronized getBaseDAO.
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

/**
 * 对外暴露获取token的API
 * 
 */
@Controller
public class AccessTokenCloudController {

	/**
	 * Name of the request parameter that carries the business-center code.
	 */
	private static final String BIZ_CENTER = "biz_center";
	private static final String REFRESH_TOKEN = "refresh_token";

	@Autowired
	private OAuth2Service oAuth2Service;

	@Autowired
	private UserLoginService userLoginService;

	/**
	 * Cached DAO and the data-source name it was built for; getBaseDAO always replaces both
	 * together.
	 */
	private BaseDAO baseDAO;

	private String baseDAODataSource;

	@RequestMapping(value = "/fendetor/opm/accesstoken", method = RequestMethod.POST)
	public Object getToken(HttpServletRequest request) {
		// Stays null when grant_type matches none of the four branches, so the reply is then built
		// around null.
		AccessToken accesstoken = null;

		try {
			/**构建OAuth用户请求**/
			OAuthTokenRequest oauthRequest = new OAuthTokenRequest(request);
			// 要实现的模式
			String grant_type = UAPESAPI.sqlEncode(oauthRequest.getGrantType());
			// 授权码
			String code = UAPESAPI.sqlEncode(oauthRequest.getCode());
			// 重定向地址
			String redirect_uri = UAPESAPI.sqlEncode(oauthRequest.getRedirectURI());
			// 应用ID
			String client_id = UAPESAPI.sqlEncode(oauthRequest.getClientId());
			// 应用秘钥
			String client_secret = UAPESAPI.sqlEncode(oauthRequest.getClientSecret());
			// 签名
			String signature = UAPESAPI.sqlEncode(request.getParameter("signature"));
			// NCC业务中心
			String bizCenterCode = UAPESAPI.sqlEncode(request.getParameter(BIZ_CENTER));
			// 数据源
			String dsName = UAPESAPI.sqlEncode(request.getParameter("dsname"));
			// 用户编码
			String userCode = UAPESAPI.sqlEncode(request.getParameter("usercode"));
			// 组织编码
			String groupCode = UAPESAPI.sqlEncode(request.getParameter("groupcode"));

			OPMLogger.info("bizCenterCode :: " + bizCenterCode);
			OPMLogger.info("dsName :: " + dsName);
			OPMLogger.info("userCode :: " + userCode);
			OPMLogger.info("groupcode :: " + groupCode);

			ThirdAppVO thirdAppVO = null;
			/**三方应用校验**/
			if (NccConfigCenterConst.NCC_CONFIG_CENTER.getClientId().equals(client_id)) {
				// 配置中心应用使用内置的应用信息
				thirdAppVO = new ThirdAppVO();
				// For the config-center client the app comes from constants, with no data-source
				// switch and no database lookup.
				thirdAppVO.setApp_id(NccConfigCenterConst.NCC_CONFIG_CENTER.getClientId());
				thirdAppVO.setApp_secret(NccConfigCenterConst.NCC_CONFIG_CENTER.getClientSecret());
				thirdAppVO.setPublic_key(NccConfigCenterConst.NCC_CONFIG_CENTER.getPublicKey());
				thirdAppVO.setPrivate_key(NccConfigCenterConst.NCC_CONFIG_CENTER.getPrivateKey());
				thirdAppVO.setSecurity_level(NccConfigCenterConst.NCC_CONFIG_CENTER.getSecurityLevel());
			} else {
				/**未传数据源时，按业务中心编码查询对应的数据源**/
				if (StringUtils.isBlank(dsName)) { // dsName: 传输的单端数据源名称
					// With no dsname the business-center code picks the data source, and an
					// unknown code stops the request.
					IBusiCenterManageService busiService = NCLocator.getInstance()
							.lookup(IBusiCenterManageService.class);
					BusiCenterVO busiCenterVO = busiService.getBusiCenterByCode(bizCenterCode);
					if (busiCenterVO == null) {
						throw new BizException("", "Invalid FendeTor busiCenter");
					}
					dsName = busiCenterVO.getDataSourceName();
				}
				// 把数据源放入登录信息缓存
				OAuthCache.put_logininfo("dataSource", dsName);
				/**设置当前数据源为单端传入数据源**/
				InvocationInfoProxy.getInstance().setUserDataSource(dsName);
				// 得到当前应用主键查询三方应用信息 
				thirdAppVO = getThirdAppService().getThirdAppInfoByAppId(client_id);
			}

			// 判断三方应用的合法性
			if (thirdAppVO == null) {
				// An unknown client_id in the chosen data source ends here.
				throw new BizException("", "Third-party applications are not registered");
			}

			// 判断应用状态是否已启用
			if (thirdAppVO.getEnablestate() != 2) {
				// Only enablestate 2 lets the request through; any other value blocks it.
				throw new BizException("", "ThirdApp【" + thirdAppVO.getCode() + "】has disabled，this request is blocked!");
			}

			// 如果数据源没有传递，就使用当前应用设置的数据源
			if (StringUtils.isBlank(dsName)) {
				// Reached with a blank dsName for the config-center client, or when the business
				// center gives a blank name.
				dsName = thirdAppVO.getDataSourceName();
			}

			// 如果用户编码没有传递，就使用当前应用设置信息
			if (StringUtils.isBlank(userCode)) {
				// The fallback user is used only by the client-credentials branch.
				userCode = thirdAppVO.getUser_code();
			}

			/**校验应用权限****/
			String appSecret = SecurityUtil.priDecrypt(thirdAppVO.getPrivate_key(), client_secret);
			// The decrypted secret is reused in every signature source below, so a wrong secret
			// fails here before any signature is checked.
			if (!appSecret.equals(thirdAppVO.getApp_secret())) {
				throw new BizException("", "Third-party applications are not authorized");
			}
			
			/**不同授权方式生成access_token**/
			if (GrantType.AUTHORIZATION_CODE.toString().equals(grant_type)) { // 授权码方式
				// With code c, redirect r, client id and secret s the source is "crids", and
				// checkSign then appends the public key.
				String source = code + redirect_uri + client_id + appSecret;
				checkSign(source, thirdAppVO.getPublic_key(), signature);
				accesstoken = oAuth2Service.createTokenByCode(code, redirect_uri, client_id);
			} else if (GrantType.CLIENT_CREDENTIALS.toString().equals(grant_type)) { // 客户端模式
				OPMLogger.info(">>>>>>>>>>>>>>>客户端模式获取token<<<<<<<<<<<<<<");
				// The client-credentials signature covers only the client id and secret, not the
				// user or group.
				String source = client_id + appSecret;
				// 1.签名校验
				checkSign(source, thirdAppVO.getPublic_key(), signature);
				UserLoginVO userLoginVO = new UserLoginVO();
				userLoginVO.setUsername(userCode);
				userLoginVO.setDatasource(dsName);
				userLoginVO.setBizCenterCode(bizCenterCode);
				// 当数据源非空时，需要校验用户合法性，并维护到缓存中
				if (StringUtils.isNotBlank(dsName)) {
					// 2.根据传输过来的用户编码，生成一条用户信息维护到缓存中，用于下次访问时能通过access_token得到当前用户信息
					userLoginService.getNCToken(userLoginVO);
					// 使用该用户尝试登录NC系统，如果没有返回签发的login_token，说明无效用户，抛出异常
					if (userLoginVO.getLogin_token() == null) {
						// getNCToken fills the login token on the VO, and null means the user
						// could not log in; with a blank dsName this check is skipped entirely.
						throw new BizException("", "Invalid FendeTor user");
					}
				}
				if (StringUtils.isNotEmpty(groupCode)) {
					// Runs before token creation so that the group key set on the VO goes into the
					// token.
					this.checkUserInCurrentGroup(dsName, userCode, groupCode, userLoginVO);
				}
				// 3.生成access_token,并维护到缓存中
				accesstoken = oAuth2Service.createTokenByClient(userLoginVO, client_id);
			} else if (GrantType.PASSWORD.toString().equals(grant_type)) { // 密码模式
				OPMLogger.info(">>>>>>>>>>>>>>>密码模式获取token<<<<<<<<<<<<<<");
				// 1.解析客户端请求中的密码
				String password = SecurityUtil.priDecrypt(thirdAppVO.getPrivate_key(),
						oauthRequest.getPassword());
				// The source holds the decrypted password, and the username is used as received,
				// not passed through sqlEncode.
				String source = client_id + appSecret + oauthRequest.getUsername() + password;
				// 2.签名校验
				checkSign(source, thirdAppVO.getPublic_key(), signature);
				UserLoginVO userLoginVO = new UserLoginVO();
				userLoginVO.setBizCenterCode(bizCenterCode);
				userLoginVO.setUsername(oauthRequest.getUsername());
				userLoginVO.setPassword(password);
				userLoginVO.setDatasource(dsName);
				// 设置登录信息，尝试使用该用户从NC获取login_token
				userLoginService.login(userLoginVO);
				// login fills the login token on the VO, and null means a bad user or password.
				if (userLoginVO.getLogin_token() == null) {
					throw new BizException("", "Invalid FendeTor user or password");
				}
				// 校验登录用户所属的组织和传输过来的组织编码是否匹配
				if (StringUtils.isNotEmpty(groupCode)) {
					this.checkUserInCurrentGroup(dsName, userLoginVO.getUsername(), groupCode, userLoginVO);
				}
				// 3.生成access_token,并维护到缓存中
				accesstoken = oAuth2Service.createTokenByPassword(userLoginVO, client_id);
			} else if (GrantType.REFRESH_TOKEN.toString().equals(grant_type)) { // 刷新令牌
				// The refresh token is read straight from the request, not through sqlEncode, and
				// no user or group check is made in this branch.
				String refresh_token = request.getParameter(REFRESH_TOKEN);
				String source = client_id + appSecret + refresh_token;
				// 签名校验
				checkSign(source, thirdAppVO.getPublic_key(), signature);
				accesstoken = oAuth2Service.refreshToken(refresh_token);
			}
		} catch (BizException e) {
			OPMLogger.error(e.getMessage(), e);
			// A business error is returned as is, keeping its code and message.
			return ResponseUtil.buildResponse(e);
		} catch (Exception e) { // 未知异常
			OPMLogger.error(e.getMessage(), e);
			// Any other failure is wrapped with an empty code and the original message.
			return ResponseUtil.buildResponse(new BizException("", e.getMessage()));
		}
		return ResponseUtil.buildResponse(accesstoken);
	}

	/**
	 * 校验登录用户所属的组织和传输过来的组织编码是否匹配，如果匹配则设置到 UserLoginVO中
	 * 
	 * @param dataSource :当前数据源名称
	 * @param userCode :当前用户编码
	 * @param groupCode :传输过来的组织编码
	 * @param userLoginVO :当前用户信息
	 * @throws BusinessException
	 * @throws BizException
	 */
	private void checkUserInCurrentGroup(String dataSource, String userCode, String groupCode, UserLoginVO userLoginVO)
			throws BusinessException, BizException {
		// Returns without setting a group when no group code is given.
		if (StringUtils.isEmpty(groupCode)) {
			return;
		}
		IUserManageQuery service = NCLocator.getInstance().lookup(IUserManageQuery.class);
		// A user missing from this data source leaves groups null, which leads to the rejection
		// below.
		UserVO user = service.findUserByCode(userCode, dataSource);
		String userID = user == null ? null : user.getCuserid();
		GroupVO[] groups = null;
		// 1.查询用户可用的组织VO
		if (StringUtils.isNotEmpty(userID)) {
			// 2.根据用户主键在sm_user_share表中查询出来对应的组织
			BaseDAO dao = this.getBaseDAO(dataSource);
			// First choice: every group shared with the user through sm_user_share.
			String condition = " pk_group in " + "(select pk_group from sm_user_share where sm_user_share.cuserid = '"
					+ userID + "')";
			Collection collection = dao.retrieveByClause(GroupVO.class, condition);
			groups = CollectionUtils.isEmpty(collection) ? null
					: (GroupVO[]) collection.toArray(new GroupVO[collection.size()]);
			// 没有共享的组织时，按传输的组织编码查询，且只认用户自己所属的组织
			if (ArrayUtils.isEmpty(groups)) {
				// Fallback when nothing is shared: groups with the given code, kept only if equal
				// to the user's own group. If the user's group is G1 and rows G1 and G2 share the
				// code, only G1 stays.
				condition = " code = '" + groupCode + "'";
				collection = dao.retrieveByClause(GroupVO.class, condition);
				// user is non-null here because a non-empty userID came from it.
				collection.removeIf(group -> !((GroupVO) group).getPk_group().equals(user.getPk_group()));
				groups = CollectionUtils.isEmpty(collection) ? null
						: (GroupVO[]) collection.toArray(new GroupVO[collection.size()]);
			}
		}
		// 用户不存在或不属于任何组织时，同样不匹配
		if (ArrayUtils.isEmpty(groups)) {
			throw new BizException(APIErrCodeEnum.BUSINESSEXCCODE.getCode(),
					"The parameter groupcode is not a group shared by the parameter usercode, please confirm the parameter!");
		}
		// 3.所有所属的组织
		Map<String, String> groupCodeAndPk = new HashMap<String, String>();
		// Always true at this point, since empty groups have already thrown.
		if (ArrayUtils.isNotEmpty(groups)) {
			// Groups that share a code collapse to the last one put into the map.
			Arrays.stream(groups).forEach(group -> groupCodeAndPk.put(group.getCode(), group.getPk_group()));
			// 4.取出所有的组织编码
			Set<String> groupCodes = groupCodeAndPk.keySet();
			groupCodes.forEach(code -> OPMLogger.info("groupcodes :: " + code));
			// 5.与传输的组织编码进行匹配。
			if (!groupCodes.contains(groupCode)) {
				throw new BizException(APIErrCodeEnum.BUSINESSEXCCODE.getCode(),
						"The parameter groupcode is not a group shared by the parameter usercode, please confirm the parameter!");
			}

			OPMLogger.info("grouppk :: " + groupCodeAndPk.get(groupCode));
			// The VO's group code receives the group's primary key, not its code.
			userLoginVO.setGroupCode(groupCodeAndPk.get(groupCode));
		}
	}

	/**
	 * 校验签名是否合法
	 *
	 * @param source
	 * @param key
	 * @param signature
	 * @throws BizException
	 */
	private void checkSign(String source, String key, String signature) throws BizException {
		// Line breaks are removed from the key, which is then appended to the source and also
		// passed as the hash key; a key of K, CR, LF, L becomes "KL".
		String sign = SHA256Util.getSHA256(source + key.replaceAll("\r|\n", ""), key.replaceAll("\r|\n", ""));
		// The comparison is an exact, case-sensitive string match.
		if (!sign.equals(signature)) {
			throw new BizException("", "Failed to verify signature for get token");
		}
	}

	/**
	 * 获取三方应用的服务
	 * 
	 * @return
	 */
	private IThirdAppService getThirdAppService() {
		// Looked up on every call, with nothing kept on the controller.
		return NCLocator.getInstance().lookup(IThirdAppService.class);
	}

	/**
	 * 获取基础dao
	 * 
	 * @param dsName 重设数据源
	 * @return
	 */
	private synchronized BaseDAO getBaseDAO(String dsName) {
		// Rebuilt only when the data source changes, so calls with ds1, ds1 and then ds2 create
		// two DAOs. A null or empty name gets the default DAO, and repeated null names reuse it
		// because StringUtils.equals treats two nulls as equal.
		if (baseDAO == null || !StringUtils.equals(baseDAODataSource, dsName)) {
			baseDAO = StringUtils.isNotEmpty(dsName) ? new BaseDAO(dsName) : new BaseDAO();
			baseDAODataSource = dsName;
		}
		return baseDAO;
	}

}
