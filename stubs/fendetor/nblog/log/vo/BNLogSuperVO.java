/*
 * Stand-in for the host platform: the base of the host's log records.
 */
package fendetor.nblog.log.vo;

import nc.vo.pub.SuperVO;

public abstract class BNLogSuperVO extends SuperVO {

	private static final long serialVersionUID = 1L;
}
