/*
 * Stand-in for the host platform: the business centres of the host.
 */
package nc.bcmanage.bs;

import nc.bcmanage.vo.BusiCenterVO;
import nc.vo.pub.BusinessException;

public interface IBusiCenterManageService {

	BusiCenterVO[] getBusiCenterVOs() throws BusinessException;

	BusiCenterVO getBusiCenterByCode(String code) throws BusinessException;
}
