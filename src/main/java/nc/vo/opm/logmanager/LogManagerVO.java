/*
 * Holds one record of the opm_logmanager table, which logs calls to a third-party API: the app,
 * the endpoint, the access and request addresses, times and statuses, a trace id, an error message
 * and the call parameters. Each column has a private field with a plain getter and setter, plus a
 * String constant with the same attribute name. The overridden hooks from BNLogSuperVO give the
 * primary key column, the table name and the metadata key. The persistence layer uses these hooks
 * to map the object to its row.
 */
package nc.vo.opm.logmanager;

import nc.vo.annotation.MDEntityInfo;
import nc.vo.pub.IVOMeta;
import nc.vo.pub.lang.UFDateTime;
import nc.vo.pubapp.pattern.model.meta.entity.vo.VOMetaFactory;

import fendetor.nblog.log.vo.BNLogSuperVO;

/**
 * Entity with no parent, so records stand alone and are never child rows of another table.
 */
public class LogManagerVO extends BNLogSuperVO {
	/**
	 * Primary key value; its column name is what getPKFieldName reports, so renaming it needs that
	 * method and PK_LOGMANAGER changed together.
	 */
	private String pk_logmanager;
	private String pk_thirdapp;
	private String thirdapp_code;
	private String thirdapp_name;
	private String api_name;
	private String api_url;
	private String user_code;
	private String access_address;
	/**
	 * Boxed Integer, so an unset status stays null rather than 0; the meaning of the codes is not
	 * defined in this class.
	 */
	private Integer access_status;
	private UFDateTime access_time;
	private String req_address;
	private String req_resource;
	private UFDateTime req_time;
	/**
	 * Boxed like access_status; a request with no recorded status reads back as null.
	 */
	private Integer req_status;
	private String traceid;
	private String pk_group;
	/**
	 * Starts as a fixed organisation constant, so a record saved without setPk_org still carries a
	 * non-null org value.
	 */
	private String pk_org = "GLOBLE00000000000000";
	private String creator;
	private UFDateTime creationtime;
	private String modifier;
	private UFDateTime modifiedtime;
	/**
	 * Starts at 0, so new records are not deleted; unlike most fields it has no name constant
	 * below.
	 */
	private Integer dr = 0;
	private UFDateTime ts;
	private String errmsg;
	/**
	 * Typed as Object, so any parameter payload is accepted as-is; the class does not convert or
	 * serialise it.
	 */
	private Object api_param;

	/**
	 * Each constant equals its field's name and serves as the attribute key when fields are read
	 * or set by name; keep the two in step when renaming.
	 */
	public static final String PK_LOGMANAGER = "pk_logmanager";
	public static final String PK_THIRDAPP = "pk_thirdapp";
	public static final String THIRDAPP_CODE = "thirdapp_code";
	public static final String THIRDAPP_NAME = "thirdapp_name";
	public static final String API_NAME = "api_name";
	public static final String API_URL = "api_url";
	public static final String USER_CODE = "user_code";
	public static final String ACCESS_ADDRESS = "access_address";
	public static final String ACCESS_STATUS = "access_status";
	public static final String ACCESS_TIME = "access_time";
	public static final String REQ_ADDRESS = "req_address";
	public static final String REQ_RESOURCE = "req_resource";
	public static final String REQ_TIME = "req_time";
	public static final String REQ_STATUS = "req_status";
	public static final String TRACEID = "traceid";
	public static final String PK_GROUP = "pk_group";
	public static final String PK_ORG = "pk_org";
	public static final String CREATOR = "creator";
	public static final String CREATIONTIME = "creationtime";
	public static final String MODIFIER = "modifier";
	public static final String MODIFIEDTIME = "modifiedtime";
	/**
	 * dr and ts have no constants here, so code that addresses attributes by name must use their
	 * literal names.
	 */
	public static final String ERRMSG = "errmsg";
	public static final String API_PARAM = "api_param";

	public String getPk_logmanager() {
		return pk_logmanager;
	}

	public void setPk_logmanager(String newPk_logmanager) {
		this.pk_logmanager = newPk_logmanager;
	}

	public String getPk_thirdapp() {
		return pk_thirdapp;
	}

	public void setPk_thirdapp(String newPk_thirdapp) {
		this.pk_thirdapp = newPk_thirdapp;
	}

	public String getThirdapp_code() {
		return thirdapp_code;
	}

	public void setThirdapp_code(String newThirdapp_code) {
		this.thirdapp_code = newThirdapp_code;
	}

	public String getThirdapp_name() {
		return thirdapp_name;
	}

	public void setThirdapp_name(String newThirdapp_name) {
		this.thirdapp_name = newThirdapp_name;
	}

	public String getApi_name() {
		return api_name;
	}

	public void setApi_name(String newApi_name) {
		this.api_name = newApi_name;
	}

	public String getApi_url() {
		return api_url;
	}

	public void setApi_url(String newApi_url) {
		this.api_url = newApi_url;
	}

	public String getUser_code() {
		return user_code;
	}

	public void setUser_code(String newUser_code) {
		this.user_code = newUser_code;
	}

	public String getAccess_address() {
		return access_address;
	}

	public void setAccess_address(String newAccess_address) {
		this.access_address = newAccess_address;
	}

	public Integer getAccess_status() {
		return access_status;
	}

	public void setAccess_status(Integer newAccess_status) {
		this.access_status = newAccess_status;
	}

	public UFDateTime getAccess_time() {
		return access_time;
	}

	public void setAccess_time(UFDateTime newAccess_time) {
		this.access_time = newAccess_time;
	}

	public String getReq_address() {
		return req_address;
	}

	public void setReq_address(String newReq_address) {
		this.req_address = newReq_address;
	}

	public String getReq_resource() {
		return req_resource;
	}

	public void setReq_resource(String newReq_resource) {
		this.req_resource = newReq_resource;
	}

	public UFDateTime getReq_time() {
		return req_time;
	}

	public void setReq_time(UFDateTime newReq_time) {
		this.req_time = newReq_time;
	}

	public Integer getReq_status() {
		return req_status;
	}

	public void setReq_status(Integer newReq_status) {
		this.req_status = newReq_status;
	}

	public String getTraceid() {
		return traceid;
	}

	public void setTraceid(String newTraceid) {
		this.traceid = newTraceid;
	}

	public String getPk_group() {
		return pk_group;
	}

	public void setPk_group(String newPk_group) {
		this.pk_group = newPk_group;
	}

	public String getPk_org() {
		return this.pk_org;
	}

	public void setPk_org(String newPk_org) {
		this.pk_org = newPk_org;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String newCreator) {
		this.creator = newCreator;
	}

	public UFDateTime getCreationtime() {
		return creationtime;
	}

	public void setCreationtime(UFDateTime newCreationtime) {
		this.creationtime = newCreationtime;
	}

	public String getModifier() {
		return modifier;
	}

	public void setModifier(String newModifier) {
		this.modifier = newModifier;
	}

	public UFDateTime getModifiedtime() {
		return modifiedtime;
	}

	public void setModifiedtime(UFDateTime newModifiedtime) {
		this.modifiedtime = newModifiedtime;
	}

	public Integer getDr() {
		return dr;
	}

	public void setDr(Integer newDr) {
		this.dr = newDr;
	}

	public UFDateTime getTs() {
		return ts;
	}

	public void setTs(UFDateTime newTs) {
		this.ts = newTs;
	}

	public String getErrmsg() {
		return errmsg;
	}

	public void setErrmsg(String errmsg) {
		this.errmsg = errmsg;
	}

	public Object getApi_param() {
		return api_param;
	}

	public void setApi_param(Object newApi_param) {
		this.api_param = newApi_param;
	}

	@Override
	public String getParentPKFieldName() {
		// Null tells the framework there is no parent key column, which matches this being a
		// top-level entity.
		return null;
	}

	@Override
	public String getPKFieldName() {
		// Same literal as PK_LOGMANAGER and the pk_logmanager field; all three must change
		// together.
		return "pk_logmanager";
	}

	@Override
	public String getTableName() {
		// Returns the same literal as getDefaultTableName; the two must stay identical or instance
		// and static callers will target different tables.
		return "opm_logmanager";
	}

	/**
	 * Static, so callers can get the table name without building an instance.
	 */
	public static String getDefaultTableName() {
		return "opm_logmanager";
	}

	/**
	 * Ties the metadata returned below to this bean's full class name; it must match the package
	 * and class if either is moved.
	 */
	@MDEntityInfo(beanFullclassName = ("nc.vo.opm.logmanager.LogManagerVO"))
	@Override
	public IVOMeta getMetaData() {
		// Looks up the metadata registered under the key opm.logmanager; fields that don't match
		// that metadata are not described by it.
		return VOMetaFactory.getInstance().getVOMeta("opm.logmanager");
	}

}
