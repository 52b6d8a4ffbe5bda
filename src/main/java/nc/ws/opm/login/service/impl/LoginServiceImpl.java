/*
 * Authenticates an administrator against a chosen data source and issues an access token kept in
 * OAuthCache. login first records the data source in OAuthCache and InvocationInfoProxy, because
 * the user lookup and the framework login run against it. It then validates the user record,
 * performs the framework login and caches the new token under its own access-token string. The
 * other two methods return business centers and groups from NC query services.
 */
package nc.ws.opm.login.service.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nc.bcmanage.bs.IBusiCenterManageService;
import nc.bcmanage.vo.BusiCenterVO;
import nc.bs.framework.common.InvocationInfoProxy;
import nc.bs.framework.common.NCLocator;
import nc.bs.framework.core.service.IFwLogin;
import nc.itf.org.IGroupQryService;
import nc.login.bs.INCUserQueryService;
import nc.vo.org.GroupVO;
import nc.vo.sm.UserVO;
import nc.vo.uap.rbac.util.RbacUserPwdUtil;
import nc.ws.opm.login.service.ILoginService;
import nc.ws.opm.login.vo.LoginInfo;
import nc.ws.opm.oauth.pojo.AccessToken;
import nc.ws.opm.pub.cache.OAuthCache;
import nc.ws.opm.pub.exception.BizException;
import nc.ws.opm.pub.utils.OPMConfig;
import nc.ws.opm.pub.utils.security.SecurityUtil;

import org.apache.commons.lang3.StringUtils;
import org.apache.oltu.oauth2.as.issuer.MD5Generator;
import org.apache.oltu.oauth2.as.issuer.OAuthIssuer;
import org.apache.oltu.oauth2.as.issuer.OAuthIssuerImpl;
import org.apache.oltu.oauth2.common.exception.OAuthSystemException;

public class LoginServiceImpl implements ILoginService {

	/**
	 * Default passed to setExpires_in. Whenever config key expires_in is present, createToken
	 * overwrites this field, and the configured value stays here for later calls.
	 */
	private int expiresIn = 1000000;

	@Override
	public Object login(LoginInfo loginInfo) throws Exception {

		Map<String, String> resultmap = new HashMap<String, String>();

		String usercode = loginInfo.getUsercode();
		String pwd = loginInfo.getPassword();
		String dsName = loginInfo.getDatasourcename();
		// A blank data source is rejected before any lookup, since every later step depends on it.
		if (StringUtils.isBlank(dsName)) {
			throw new BizException("", "请选择账套");
		}
		OAuthCache.put_logininfo("dataSource", dsName);
		InvocationInfoProxy.getInstance().setUserDataSource(dsName);
		INCUserQueryService service = NCLocator.getInstance().lookup(INCUserQueryService.class);
		UserVO userVO = service.findUserVO(dsName, usercode);
		// The checks run in order: the user exists, has user type 2, and the password matches. The
		// first failure throws a BizException carrying its own message.
		if (userVO == null) {
			throw new BizException("", "用户不存在");
		} else if (2 != userVO.getUser_type().intValue()) {
			// 用户类型 2 为系统管理员
			throw new BizException("", "必须使用系统管理员登录");
		} else if (!RbacUserPwdUtil.checkUserPassword(userVO, pwd)) {
			throw new BizException("", "密码错误");
		}

		IFwLogin ifwlogin = NCLocator.getInstance().lookup(IFwLogin.class);
		// The framework login runs only after all local checks pass.
		ifwlogin.login(usercode, pwd, null);

		AccessToken logintoken = createToken();
		// The token is cached under its access-token string, so a later lookup by that string
		// returns the whole AccessToken, including its security key.
		OAuthCache.put_logininfo(logintoken.getAccess_token(), logintoken);
		resultmap.put("usercode", usercode);
		resultmap.put("token", logintoken.getAccess_token());
		return resultmap;

	}

	private AccessToken createToken() throws OAuthSystemException, Exception {

		AccessToken accessToken = new AccessToken();
		// The MD5Generator-backed issuer produces independent random strings for the access token
		// and the refresh token.
		OAuthIssuer oauthIssuer = new OAuthIssuerImpl(new MD5Generator());
		String access_token = oauthIssuer.accessToken();
		String refresh_token = oauthIssuer.refreshToken();
		accessToken.setAccess_token(access_token);
		if(null!=OPMConfig.getValue("expires_in")){
			// A non-numeric config value makes Integer.valueOf throw NumberFormatException, which
			// propagates out of login.
			expiresIn = Integer.valueOf(OPMConfig.getValue("expires_in"));
		}
		accessToken.setExpires_in(expiresIn);
		accessToken.setRefresh_token(refresh_token);
		// Records the issue time in milliseconds since the epoch.
		accessToken.setTs(System.currentTimeMillis());
		try {
			// Line separators are removed so a key that comes back wrapped over several lines is
			// stored as one line. Any failure is rethrown as a BizException with the same message.
			accessToken.setSecurity_key(SecurityUtil.getKey().replaceAll(System.getProperty("line.separator"), ""));
		} catch (Exception e) {
			throw new BizException("", e.getMessage());
		}
		return accessToken;
	}

	@Override
	public BusiCenterVO[] getBusiCenter() throws Exception {
		BusiCenterVO[] busiVOs = NCLocator.getInstance().lookup(IBusiCenterManageService.class).getBusiCenterVOs();
		if (busiVOs == null || busiVOs.length == 0) {
			throw new BizException("", "没有可用的账套");
		} else {
			List<BusiCenterVO> list = new ArrayList<BusiCenterVO>();
			// Keeps only centers with a non-blank pk_busicenter. For example, three returned with
			// one blank leaves two; if all are blank, the same error as an empty result is thrown.
			for (BusiCenterVO busivo : busiVOs) {
				String pk_busiCenter = busivo.getPk_busicenter();
				if (StringUtils.isNotBlank(pk_busiCenter)) {
					list.add(busivo);
				}
			}
			if (list == null || list.size() == 0) {
				throw new BizException("", "没有可用的账套");
			} else {
				return list.toArray(new BusiCenterVO[] {});
			}

		}

	}

	@Override
	public GroupVO[] getGroups() throws Exception {

		// Returns the query service's array as is, with no filtering or empty check, unlike
		// getBusiCenter.
		return NCLocator.getInstance().lookup(IGroupQryService.class).queryAllGroupVOs();
	}

}
