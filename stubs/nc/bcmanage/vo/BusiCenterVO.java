/*
 * Stand-in for the host platform: a business centre (table bc_busicenter) and its data source.
 */
package nc.bcmanage.vo;

import nc.vo.pub.SuperVO;
import nc.vo.pub.lang.UFDate;

public class BusiCenterVO extends SuperVO {

	private static final long serialVersionUID = 1L;

	private String pk_busicenter;
	private String code;
	private String name;
	private String dataSourceName;
	private UFDate expireDate;

	public String getPk_busicenter() {
		return pk_busicenter;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public String getDataSourceName() {
		return dataSourceName;
	}

	public UFDate getExpireDate() {
		return expireDate;
	}

	@Override
	public String getTableName() {
		return "bc_busicenter";
	}

	@Override
	public String getPKFieldName() {
		return "pk_busicenter";
	}
}
