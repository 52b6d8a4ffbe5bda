/*
 * Declares the service contract for log manager records: a pre-add step that takes extra
 * parameters, saving, listing primary keys by condition with or without ordering, and loading
 * records by key.
 */
package nc.itf.opm.logmanager;

import java.util.Map;

import nc.vo.opm.logmanager.LogManagerVO;
import nc.vo.pub.BusinessException;

public interface ILogManagerVOService {
    public LogManagerVO preAddLogManagerVO(LogManagerVO logmanager, Map<String, Object> params) throws BusinessException;
    void saveLogManagerVO(LogManagerVO logmanager) throws BusinessException;

    /**
     * 获取满足条件的logmanager的pk的数组
     */
    String[] listLogManagerVOPkByCond(String cond) throws BusinessException;

    String[] listLogManagerVOpkByCondWithOrder(String cond, String[] orderPaths) throws BusinessException;

    public LogManagerVO[] listLogManagerVOByPk(String... pks) throws BusinessException;
}
