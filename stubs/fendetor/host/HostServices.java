/*
 * Stand-in for the host platform: the host services the module looks up through NCLocator, each
 * answering from the host's tables (host-schema.sql). Business centres live in the default data
 * source; everything else in the data source named by the call or the current invocation.
 */
package fendetor.host;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import fendetor.pubitf.baseapp.oauth.IUserRefreshTokenService;
import nc.bcmanage.bs.IBusiCenterManageService;
import nc.bcmanage.vo.BusiCenterVO;
import nc.bs.dao.BaseDAO;
import nc.bs.framework.common.InvocationInfoProxy;
import nc.bs.framework.core.service.IFwLogin;
import nc.bs.framework.server.ISecurityTokenCallback;
import nc.itf.org.IGroupQryService;
import nc.itf.uap.IUAPQueryBS;
import nc.itf.uap.rbac.IUserManageQuery;
import nc.jdbc.framework.processor.BeanListProcessor;
import nc.jdbc.framework.processor.ResultSetProcessor;
import nc.login.bs.INCUserQueryService;
import nc.pub.tool.SecureRandomProxy;
import nc.vo.org.GroupVO;
import nc.vo.pub.BusinessException;
import nc.vo.sm.UserRefreshTokenVO;
import nc.vo.sm.UserVO;
import nc.vo.uap.rbac.util.RbacUserPwdUtil;

public class HostServices implements IBusiCenterManageService, IUserManageQuery, IGroupQryService, INCUserQueryService,
		IFwLogin, ISecurityTokenCallback, IUAPQueryBS, IUserRefreshTokenService {

	@Override
	public BusiCenterVO[] getBusiCenterVOs() throws BusinessException {
		return query(HostConfig.get("datasource"), BusiCenterVO.class, "select * from bc_busicenter order by code")
				.toArray(new BusiCenterVO[0]);
	}

	@Override
	public BusiCenterVO getBusiCenterByCode(String code) throws BusinessException {
		return first(query(HostConfig.get("datasource"), BusiCenterVO.class, "select * from bc_busicenter where code = ?", code));
	}

	@Override
	public UserVO findUserByCode(String userCode, String dataSource) throws BusinessException {
		return first(query(dataSource, UserVO.class, "select * from sm_user where user_code = ?", userCode));
	}

	@Override
	public UserVO findUserVO(String dataSource, String userCode) throws BusinessException {
		return findUserByCode(userCode, dataSource);
	}

	@Override
	public GroupVO[] queryAllGroupVOs() throws BusinessException {
		return query(current(), GroupVO.class, "select * from org_group order by code").toArray(new GroupVO[0]);
	}

	@Override
	public UserRefreshTokenVO getUserRefreshTokenByThirdUserid(String thirdUserid) throws BusinessException {
		return first(query(current(), UserRefreshTokenVO.class, "select * from sm_userrefreshtoken where third_userid = ?", thirdUserid));
	}

	@Override
	public Object executeQuery(String sql, ResultSetProcessor processor) throws BusinessException {
		return new BaseDAO(current()).executeQuery(sql, processor);
	}

	@Override
	public byte[] login(String userCode, String password, Map<String, Object> options) {
		try {
			UserVO user = findUserByCode(userCode, current());
			if (!RbacUserPwdUtil.checkUserPassword(user, password)) {
				return null;
			}
			InvocationInfoProxy.getInstance().setUserCode(user.getUser_code());
			InvocationInfoProxy.getInstance().setUserId(user.getCuserid());
			byte[] random = new byte[32];
			SecureRandomProxy.getRandomInstance().nextBytes(random);
			return token((InvocationInfoProxy.getInstance().getSysid() + ":" + user.getCuserid()).getBytes(StandardCharsets.UTF_8), random);
		} catch (BusinessException e) {
			return null;
		}
	}

	/** The token is the subject and the random part, joined by a dot, the random part in Base64. */
	@Override
	public byte[] token(byte[] subject, byte[] random) {
		return (new String(subject, StandardCharsets.UTF_8) + "." + Base64.getEncoder().encodeToString(random))
				.getBytes(StandardCharsets.UTF_8);
	}

	private static String current() {
		return InvocationInfoProxy.getInstance().getUserDataSource();
	}

	private static <T> T first(List<T> list) {
		return list.isEmpty() ? null : list.get(0);
	}

	@SuppressWarnings("unchecked")
	private static <T> List<T> query(String dataSource, Class<T> clazz, String sql, Object... params) throws BusinessException {
		return (List<T>) new BaseDAO(dataSource).executeQuery(sql, new BeanListProcessor(clazz), params);
	}
}
