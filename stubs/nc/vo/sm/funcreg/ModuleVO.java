/*
 * Stand-in for the host platform: a domain or module of the host (table dap_dapsystem); a module's
 * parentcode is the moduleid of its domain.
 */
package nc.vo.sm.funcreg;

import nc.vo.pub.SuperVO;

public class ModuleVO extends SuperVO {

	private static final long serialVersionUID = 1L;

	private String moduleid;
	private String systypecode;
	private String systypename;
	private String parentcode;

	@Override
	public String getTableName() {
		return "dap_dapsystem";
	}

	@Override
	public String getPKFieldName() {
		return "moduleid";
	}
}
