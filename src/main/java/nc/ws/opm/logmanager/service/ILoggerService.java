package nc.ws.opm.logmanager.service;

import com.yonyou.cloud.middleware.rpc.Async;

import nc.vo.pub.BusinessException;
import nc.ws.opm.logmanager.vo.LogManagerVO;

public interface ILoggerService {
    /**
     * 保存日志
     *
     * @param lmvo
     * @return
     */
    @Async
    String insertLog(LogManagerVO lmvo) throws BusinessException;

    /**
     * 查询日志
     *
     * @param condition
     * @return
     */
    LogManagerVO[] queryLogs(String condition) throws BusinessException;

    /**
     * 删除日志
     * @param lmvos
     * @throws BusinessException
     */
    void deleteLogs(LogManagerVO... lmvos) throws BusinessException;
}
