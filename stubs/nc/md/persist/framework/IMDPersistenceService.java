/*
 * Stand-in for the host platform: saves bills by the status of each value object.
 */
package nc.md.persist.framework;

import nc.md.data.access.NCObject;
import nc.vo.pub.BusinessException;

public interface IMDPersistenceService {

	/** New rows are inserted, changed ones updated, deleted ones marked dr=1; the pks are returned. */
	String[] saveBill(NCObject[] objects) throws BusinessException;

	/** As saveBill, but deleted ones are removed from the table. */
	String[] saveBillWithRealDelete(NCObject[] objects) throws BusinessException;

	void deleteBillFromDB(NCObject[] objects) throws BusinessException;
}
