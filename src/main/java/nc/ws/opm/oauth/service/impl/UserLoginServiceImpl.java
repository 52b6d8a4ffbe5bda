/*
 * Attaches a login token to a UserLoginVO in one of two ways: a password login through the
 * platform's IFwLogin service, or a security token minted for a known user without a password.
 * Before calling platform services, each way sets the user data source or the user code on the
 * current invocation context.
 */
package nc.ws.opm.oauth.service.impl;

import java.security.SecureRandom;

import nc.bs.framework.common.InvocationInfoProxy;
import nc.bs.framework.common.NCLocator;
import nc.bs.framework.core.service.IFwLogin;
import nc.bs.framework.server.ISecurityTokenCallback;
import nc.bs.logging.Logger;
import nc.login.bs.INCUserQueryService;
import nc.pub.tool.SecureRandomProxy;
import nc.vo.sm.UserVO;
import nc.ws.opm.oauth.pojo.UserLoginVO;
import nc.ws.opm.oauth.service.UserLoginService;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * nc 用户信息校验
 * 
 *
 */
@Service
public class UserLoginServiceImpl implements UserLoginService{
	private static SecureRandom rand = SecureRandomProxy.getRandomInstance();
	
	@Override
	public void login(UserLoginVO vo) {
		byte[] token = null;
		// If the username, password or data source is empty, the method returns silently and
		// login_token is left as it was.
		if(StringUtils.isEmpty(vo.getUsername())||StringUtils.isEmpty(vo.getPassword())||
				StringUtils.isEmpty(vo.getDatasource())){
			return;
		}
			InvocationInfoProxy.getInstance().setUserDataSource(vo.getDatasource());
			token = NCLocator.getInstance().lookup(IFwLogin.class).login(vo.getUsername()
					, vo.getPassword(), null);
			vo.setLogin_token(token);
	}

	@Override
	public void getNCToken(UserLoginVO vo) {
		byte sysid = InvocationInfoProxy.getInstance().getSysid();
		INCUserQueryService service = NCLocator.getInstance().lookup(INCUserQueryService.class);
		// The token is derived from "sysid:userPK" in UTF-8 plus 64 fresh random bytes. Any
		// exception is only logged, which leaves login_token unchanged.
		try {
			UserVO userVO = service.findUserVO(vo.getDatasource(), vo.getUsername());
			InvocationInfoProxy.getInstance().setUserCode(userVO.getUser_code());
	        ISecurityTokenCallback sc = NCLocator.getInstance().lookup(ISecurityTokenCallback.class);
	        byte[] bytes = new byte[64];
	        rand.nextBytes(bytes);
	        byte[] token = sc.token((sysid+":"+userVO.getPrimaryKey()).getBytes("UTF-8"), bytes);
			vo.setLogin_token(token);
		} catch (Exception e) {
			Logger.error(e.getMessage(), e);
		}
	}
	
}
