/*
 * A serializable login record holding a username, password, data source, business-centre code,
 * group code and a login_token byte array. Every field except bizCenterCode can be read back;
 * bizCenterCode has only a setter.
 */
package nc.ws.opm.oauth.pojo;

import java.io.Serializable;

/**
 * 登录用户：用户、密码、数据源、业务中心、组织，以及登录后的login_token
 */
public class UserLoginVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String username;
	private String password;
	private String datasource;
	private String bizCenterCode;
	private String groupCode;
	private byte[] login_token;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getDatasource() {
		return datasource;
	}

	public void setDatasource(String datasource) {
		this.datasource = datasource;
	}

	public void setBizCenterCode(String bizCenterCode) {
		this.bizCenterCode = bizCenterCode;
	}

	public String getGroupCode() {
		return groupCode;
	}

	public void setGroupCode(String groupCode) {
		this.groupCode = groupCode;
	}

	/**
	 * Returns the stored array itself rather than a copy, so changes the caller makes show up in
	 * this object.
	 */
	public byte[] getLogin_token() {
		return login_token;
	}

	/**
	 * Keeps the caller's array as given, so later changes to that array are seen here too.
	 */
	public void setLogin_token(byte[] login_token) {
		this.login_token = login_token;
	}
}
