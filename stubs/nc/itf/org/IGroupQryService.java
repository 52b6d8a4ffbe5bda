/*
 * Stand-in for the host platform: the groups of the current data source.
 */
package nc.itf.org;

import nc.vo.org.GroupVO;
import nc.vo.pub.BusinessException;

public interface IGroupQryService {

	GroupVO[] queryAllGroupVOs() throws BusinessException;
}
