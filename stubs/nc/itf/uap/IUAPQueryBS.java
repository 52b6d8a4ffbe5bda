/*
 * Stand-in for the host platform: queries on the current data source.
 */
package nc.itf.uap;

import nc.jdbc.framework.processor.ResultSetProcessor;
import nc.vo.pub.BusinessException;

public interface IUAPQueryBS {

	Object executeQuery(String sql, ResultSetProcessor processor) throws BusinessException;
}
