/*
 * Holds one row of an API import: the owning entity's code and name, the module code, and the
 * API's code, name, URI and document path. It declares only getters, so nothing in the class
 * assigns these fields.
 */
package nc.ws.opm.apimanager.vo;

/**
 * 导入API的一行：所属组件（实体）与API
 */
public class ApiDto {

	private String entity_code;
	private String entity_name;
	private String module_code;
	private String code;
	private String name;
	private String apiURI;
	private String docPath;

	public String getEntity_code() {
		return entity_code;
	}

	public String getEntity_name() {
		return entity_name;
	}

	public String getModule_code() {
		return module_code;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public String getApiURI() {
		return apiURI;
	}

	public String getDocPath() {
		return docPath;
	}
}
