/*
 * Resolves a tenant id to its BusiCenterVO by using it as the business-centre code, and throws a
 * BusinessException naming the tenant when no centre matches.
 */
package nc.ws.opm.pub.utils;

import nc.bcmanage.bs.IBusiCenterManageService;
import nc.bcmanage.vo.BusiCenterVO;
import nc.bs.framework.common.NCLocator;
import nc.vo.pub.BusinessException;

/**
 * 租户与业务中心：租户ID即业务中心编码
 */
public class TenantidUtil {

	public static BusiCenterVO queryBusiCenterVOByTenantid(String tenantid) throws BusinessException {
		BusiCenterVO vo = NCLocator.getInstance().lookup(IBusiCenterManageService.class).getBusiCenterByCode(tenantid);
		if (vo == null) {
			throw new BusinessException("租户【" + tenantid + "】没有对应的业务中心");
		}
		return vo;
	}
}
