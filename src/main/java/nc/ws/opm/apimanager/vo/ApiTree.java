/*
 * A tree node that inherits a children list from AbstractTreeView and adds its own code and a
 * parentCode, along with the API key, name, module code and domain details. Most fields can only
 * be written here; code and parentCode are the only ones that can also be read back, besides the
 * inherited children.
 */
package nc.ws.opm.apimanager.vo;

import nc.ws.opm.pub.common.ref.AbstractTreeView;

/**
 * API树节点：模块、组件、API
 */
public class ApiTree extends AbstractTreeView {

	private String pk_api;
	private String code;
	private String name;
	private String module_code;
	private String domain_id;
	private String domain_code;
	private String domain_name;
	private String parentCode;

	public void setPk_api(String pk_api) {
		this.pk_api = pk_api;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setModule_code(String module_code) {
		this.module_code = module_code;
	}

	public void setDomain_id(String domain_id) {
		this.domain_id = domain_id;
	}

	public void setDomain_code(String domain_code) {
		this.domain_code = domain_code;
	}

	public void setDomain_name(String domain_name) {
		this.domain_name = domain_name;
	}

	public String getParentCode() {
		return parentCode;
	}

	public void setParentCode(String parentCode) {
		this.parentCode = parentCode;
	}
}
