/*
 * Maps one row of the opm_logmanager table as a SuperVO. getTableName and getPKFieldName tell the
 * persistence layer which table and key column to use, and LoggerServiceImpl's insert, query and
 * delete calls depend on them. It carries the app key, code and name, the API address, the user,
 * the caller's address, the access time, an integer access status, and the ts and dr columns. The
 * string constants give the column names, so code that builds where-clauses can refer to columns
 * without literal text. Every accessor is a plain field read or write.
 */
package nc.ws.opm.logmanager.vo;

import nc.vo.pub.SuperVO;
import nc.vo.pub.lang.UFDateTime;

/**
 * 日志信息VO
 */
public class LogManagerVO extends SuperVO {

	private static final long serialVersionUID = -7890105058430685877L;

	// 日志主键
	private String pk_logmanager;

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
	
	// 访问状态标记
	private Integer access_status;

	private UFDateTime ts;

	/**
	 * dr is the only field without a column-name constant below.
	 */
	private Integer dr;

	/**
	 * Each constant equals its field name in lower case, and these are the column names the DAO
	 * maps.
	 */
	public static final String PK_LOGMANAGER = "pk_logmanager";

	public static final String PK_THIRDAPP = "pk_thirdapp";

	public static final String THIRDAPP_CODE = "thirdapp_code";

	public static final String THIRDAPP_NAME = "thirdapp_name";

	public static final String API_URL = "api_url";

	public static final String USER_CODE = "user_code";

	public static final String ACCESS_ADDRESS = "access_address";

	public static final String ACCESS_TIME = "access_time";

	public static final String ACCESS_STATUS = "access_status";

	public static final String TS = "ts";

	/**
	 * The persistence calls for this VO go to this table, as returned by getTableName.
	 */
	public static final String TABLE_NAME = "opm_logmanager";

	public String getPk_logmanager() {
		return pk_logmanager;
	}

	public void setPk_logmanager(String pk_logmanager) {
		this.pk_logmanager = pk_logmanager;
	}

	public String getPk_thirdapp() {
		return pk_thirdapp;
	}

	public Integer getAccess_status() {
		return access_status;
	}

	public void setAccess_status(Integer access_status) {
		this.access_status = access_status;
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

	public UFDateTime getTs() {
		return ts;
	}

	public void setTs(UFDateTime ts) {
		this.ts = ts;
	}

	public Integer getDr() {
		return dr;
	}

	public void setDr(Integer dr) {
		this.dr = dr;
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public String getPKFieldName() {
		// The key column reported here matches the field that setPrimaryKey writes, so a generated
		// key lands in pk_logmanager.
		return PK_LOGMANAGER;
	}

	/**
	 * Routes a generic primary-key assignment to pk_logmanager.
	 */
	public void setPrimaryKey(String key) {
		this.setPk_logmanager(key);
	}

}
