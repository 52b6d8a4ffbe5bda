/*
 * Implements the log service on the shared base DAO from CommonUtils. It inserts one record under
 * a generated key, fetches records by a raw SQL where-clause, and deletes a batch of records.
 */
package nc.ws.opm.logmanager.service.impl;

import java.util.List;

import nc.vo.pub.BusinessException;
import nc.ws.opm.logmanager.service.ILoggerService;
import nc.ws.opm.logmanager.vo.LogManagerVO;
import nc.ws.opm.pub.utils.CommonUtils;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class LoggerServiceImpl implements ILoggerService {

	@Override
	public String insertLog(LogManagerVO lmvo) throws BusinessException {
		// A null record inserts nothing and yields null rather than a key.
		if (lmvo == null) {
			return null;
		}
		return CommonUtils.getBaseDao().insertVOWithPK(lmvo);
	}

	@Override
	public LogManagerVO[] queryLogs(String condition) throws BusinessException {
		if (StringUtils.isBlank(condition)) {
			// A blank clause becomes an always-true filter, so every row of the table is returned.
			condition = " 1=1 ";
		}
		List<LogManagerVO> list = (List<LogManagerVO>) CommonUtils.getBaseDao().retrieveByClause(LogManagerVO.class,
				condition);
		if (list == null || list.size() == 0) {
			// No rows gives null, not an empty array, so callers must check for null.
			return null;
		}
		return list.toArray(new LogManagerVO[0]);
	}

	@Override
	public void deleteLogs(LogManagerVO... lmvos) throws BusinessException {
		if (ArrayUtils.isEmpty(lmvos)) {
			// A null or empty argument list is rejected before the DAO is touched.
			throw new BusinessException("请选择需要删除的数据");
		}
		CommonUtils.getBaseDao().deleteVOArray(lmvos);
	}

}
