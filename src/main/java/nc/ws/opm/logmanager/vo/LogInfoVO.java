/*
 * Holds one access-log entry as a SuperVO bean: the app key, code and name, the API address, the
 * calling user, the caller's address and the access time. Next to LogManagerVO it has no status,
 * ts or dr field, and it overrides neither getTableName nor getPKFieldName. Its accessors read and
 * write the fields directly, with no conversion or check.
 */
package nc.ws.opm.logmanager.vo;

import nc.vo.pub.SuperVO;
import nc.vo.pub.lang.UFDateTime;

public class LogInfoVO extends SuperVO {

	private static final long serialVersionUID = 1L;

	// 日志主键
	private String pk_logManager;

	// 三方应用主键
	private String pk_thirdapp;

	// 三方应用编码
	private String thirdapp_code;

	// 三方应用名称
	private String thirdapp_name;

	// 访问API的地址
	private String api_url;

	// 访问API的用户
	private String user_code;

	// 访问地址
	private String access_address;

	// 访问时间
	private UFDateTime access_time;

	/**
	 * The key property here is spelled pk_logManager, with a capital M, while LogManagerVO uses
	 * pk_logmanager.
	 */
	public String getPk_logManager() {
		return pk_logManager;
	}

	public void setPk_logManager(String pk_logManager) {
		this.pk_logManager = pk_logManager;
	}

	public String getPk_thirdapp() {
		return pk_thirdapp;
	}

	public void setPk_thirdapp(String pk_thirdapp) {
		this.pk_thirdapp = pk_thirdapp;
	}

	public String getThirdapp_code() {
		return thirdapp_code;
	}

	public void setThirdapp_code(String thirdapp_code) {
		this.thirdapp_code = thirdapp_code;
	}

	public String getThirdapp_name() {
		return thirdapp_name;
	}

	public void setThirdapp_name(String thirdapp_name) {
		this.thirdapp_name = thirdapp_name;
	}

	public String getApi_url() {
		return api_url;
	}

	public void setApi_url(String api_url) {
		this.api_url = api_url;
	}

	public String getUser_code() {
		return user_code;
	}

	public void setUser_code(String user_code) {
		this.user_code = user_code;
	}

	public String getAccess_address() {
		return access_address;
	}

	public void setAccess_address(String access_address) {
		this.access_address = access_address;
	}

	public UFDateTime getAccess_time() {
		return access_time;
	}

	public void setAccess_time(UFDateTime access_time) {
		this.access_time = access_time;
	}

}
