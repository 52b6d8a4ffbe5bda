/*
 * Prepares, saves and lists LogManagerVO records through a single DaoUtils instance held by each
 * service object. preAddLogManagerVO fills in defaults before a record is first saved.
 * saveLogManagerVO inserts or updates depending on whether the primary key is empty. The list
 * methods query by condition or by keys.
 */
package nc.impl.opm.logmanager;

import java.util.Arrays;
import java.util.Map;

import nc.bs.framework.common.InvocationInfoProxy;
import nc.itf.opm.logmanager.ILogManagerVOService;
import nc.opm.framework.commons.DaoUtils;
import nc.vo.opm.logmanager.LogManagerVO;
import nc.vo.pub.BusinessException;
import nc.vo.pub.lang.UFDateTime;

import org.apache.commons.lang3.StringUtils;

/**
 * 日志记录服务，基于 DaoUtils 持久化
 */
public class LogManagerVOServiceImpl implements ILogManagerVOService {

	private final DaoUtils dao = new DaoUtils();

	/**
	 * 新增前设置默认值：params 中与属性同名的值，当前集团、创建人、创建时间，新增状态
	 */
	@Override
	public LogManagerVO preAddLogManagerVO(LogManagerVO logmanager, Map<String, Object> params) throws BusinessException {
		if (params != null) {
			// params are copied first, so the defaults below fill only the attributes that params
			// left null; a status given in params is still overwritten.
			params.forEach(logmanager::setAttributeValue);
		}
		if (logmanager.getPk_group() == null) {
			logmanager.setPk_group(InvocationInfoProxy.getInstance().getGroupId());
		}
		if (logmanager.getCreator() == null) {
			logmanager.setCreator(InvocationInfoProxy.getInstance().getUserId());
		}
		if (logmanager.getCreationtime() == null) {
			logmanager.setCreationtime(new UFDateTime());
		}
		// Status is set to 2 on every call, whatever the VO or params held.
		logmanager.setStatus(2);
		return logmanager;
	}

	/**
	 * 没有主键时新增，否则按时间戳校验后修改
	 */
	@Override
	public void saveLogManagerVO(LogManagerVO logmanager) throws BusinessException {
		// A null or empty key, such as "", means a new record; any other value is treated as an
		// existing record and stamped with the current user and time.
		if (StringUtils.isEmpty(logmanager.getPk_logmanager())) {
			dao.insert(logmanager);
		} else {
			logmanager.setModifier(InvocationInfoProxy.getInstance().getUserId());
			logmanager.setModifiedtime(new UFDateTime());
			dao.update(logmanager);
		}
	}

	@Override
	public String[] listLogManagerVOPkByCond(String cond) throws BusinessException {
		return dao.listPksByCondition(LogManagerVO.class, cond);
	}

	@Override
	public String[] listLogManagerVOpkByCondWithOrder(String cond, String[] orderPaths) throws BusinessException {
		// Loads whole VOs only to keep the order given by orderPaths, then keeps each primary key
		// in that same order.
		LogManagerVO[] vos = dao.listByCondition(LogManagerVO.class, cond, false, orderPaths);
		return Arrays.stream(vos).map(LogManagerVO::getPk_logmanager).toArray(String[]::new);
	}

	@Override
	public LogManagerVO[] listLogManagerVOByPk(String... pks) throws BusinessException {
		return dao.listByPksWithOrder(LogManagerVO.class, pks, false);
	}
}
