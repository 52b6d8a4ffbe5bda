/*
 * Two helpers bound to the current invocation's user data source: one builds a BaseDAO, the other
 * looks up IUserManageQuery through NCLocator to find a user by code.
 */
package nc.ws.opm.pub.utils;

import nc.bs.dao.BaseDAO;
import nc.bs.framework.common.InvocationInfoProxy;
import nc.bs.framework.common.NCLocator;
import nc.itf.uap.rbac.IUserManageQuery;
import nc.vo.pub.BusinessException;
import nc.vo.sm.UserVO;

/**
 * 公共方法
 */
public class CommonUtils {

	/**
	 * 当前数据源的BaseDAO
	 */
	public static BaseDAO getBaseDao() {
		// Builds a new BaseDAO on each call, so the data source in effect at that moment is used.
		return new BaseDAO(InvocationInfoProxy.getInstance().getUserDataSource());
	}

	/**
	 * 在当前数据源中按编码查询用户
	 */
	public static UserVO findUserByCode(String userCode) throws BusinessException {
		return NCLocator.getInstance().lookup(IUserManageQuery.class).findUserByCode(userCode,
				InvocationInfoProxy.getInstance().getUserDataSource());
	}
}
