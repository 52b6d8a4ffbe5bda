/*
 * Stand-in for the host platform: the binding of a third-party user id to a local user and its
 * refresh token (table sm_userrefreshtoken).
 */
package nc.vo.sm;

import nc.vo.pub.SuperVO;

public class UserRefreshTokenVO extends SuperVO {

	private static final long serialVersionUID = 1L;

	private String pk_userrefreshtoken;
	private String pk_user;
	private String third_userid;
	private String refresh_token;

	public String getPk_user() {
		return pk_user;
	}

	public String getRefresh_token() {
		return refresh_token;
	}

	@Override
	public String getTableName() {
		return "sm_userrefreshtoken";
	}

	@Override
	public String getPKFieldName() {
		return "pk_userrefreshtoken";
	}
}
