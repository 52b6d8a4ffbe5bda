/*
 * Stand-in for the host platform: a group (table org_group); the top group's father is "~".
 */
package nc.vo.org;

import nc.vo.pub.SuperVO;

public class GroupVO extends SuperVO {

	private static final long serialVersionUID = 1L;

	private String pk_group;
	private String code;
	private String name;
	private String pk_fathergroup;

	public String getPk_group() {
		return pk_group;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	@Override
	public String getTableName() {
		return "org_group";
	}

	@Override
	public String getPKFieldName() {
		return "pk_group";
	}
}
