/*
 * Stand-in for the host platform: a user (table sm_user); user_type 2 is an administrator.
 */
package nc.vo.sm;

import nc.vo.pub.SuperVO;

public class UserVO extends SuperVO {

	private static final long serialVersionUID = 1L;

	private String cuserid;
	private String user_code;
	private String user_name;
	private String user_password;
	private Integer user_type;
	private String pk_group;

	public String getCuserid() {
		return cuserid;
	}

	public String getUser_code() {
		return user_code;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getUser_password() {
		return user_password;
	}

	public Integer getUser_type() {
		return user_type;
	}

	public String getPk_group() {
		return pk_group;
	}

	@Override
	public String getTableName() {
		return "sm_user";
	}

	@Override
	public String getPKFieldName() {
		return "cuserid";
	}
}
