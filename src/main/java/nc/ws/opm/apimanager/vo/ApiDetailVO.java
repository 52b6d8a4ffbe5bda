/*
 * Carries one row of the API tree query: the API's key, code, name and parent code, a UFBoolean
 * flag, and the id, code and name of its module and of its domain. It has only getters, so nothing
 * in this class assigns the fields.
 */
package nc.ws.opm.apimanager.vo;

import nc.vo.pub.lang.UFBoolean;

/**
 * API树查询的一行：API及其上级编码、所属模块和领域
 */
public class ApiDetailVO {

	private String pk_api;
	private String parent_code;
	private String code;
	private String name;
	private UFBoolean isApiData;
	private String module_id;
	private String module_code;
	private String module_name;
	private String domain_id;
	private String domain_code;
	private String domain_name;

	public String getPk_api() {
		return pk_api;
	}

	public String getParent_code() {
		return parent_code;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public UFBoolean getIsApiData() {
		return isApiData;
	}

	public String getModule_id() {
		return module_id;
	}

	public String getModule_code() {
		return module_code;
	}

	public String getModule_name() {
		return module_name;
	}

	public String getDomain_id() {
		return domain_id;
	}

	public String getDomain_code() {
		return domain_code;
	}

	public String getDomain_name() {
		return domain_name;
	}
}
