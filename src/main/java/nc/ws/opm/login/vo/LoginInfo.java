/*
 * Holds a user code, a password and a data source name, with getters only and no setters.
 */
package nc.ws.opm.login.vo;

/**
 * 开放平台登录信息
 */
public class LoginInfo {

	private String usercode;
	private String password;
	private String datasourcename;

	public String getUsercode() {
		return usercode;
	}

	public String getPassword() {
		return password;
	}

	public String getDatasourcename() {
		return datasourcename;
	}
}
