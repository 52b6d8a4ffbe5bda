package nc.ws.opm.thirdapp.vo;

import nc.vo.pub.SuperVO;
import nc.vo.pub.lang.UFDateTime;

/**
 * 第三方应用授权API信息VO
 */
public class RelateApiVO extends SuperVO {

	/**
	 * Fixed serialization version; instances written with an earlier value of this id cannot be
	 * read back.
	 */
	private static final long serialVersionUID = 1L;

	// 主键
	private String pk_relateapi;
	// 第三方应用主键
	private String pk_thirdapp;
	// 授权API主键
	private String pk_api;
	//第三方的app 主键
	private String app_id;
	
	/**
	 * Unlike the other fields this one is camelCase, and APIURI below keeps that exact spelling.
	 */
	private String apiURI;
	// 时间戳
	private UFDateTime ts;
	// 删除标志
	private Integer dr;

	/**
	 * Each name constant here equals the spelling of its field, so rename both together.
	 */
	public static final String PK_RELATEAPI = "pk_relateapi";

	public static final String PK_THIRDAPP = "pk_thirdapp";

	public static final String PK_API = "pk_api";

	public static final String APP_ID = "app_id";
	
	public static final String APIURI = "apiURI";

	public static final String TABLE_NAME = "opm_relateapi";

	/**
	 * 获取主键
	 * 
	 * @return 主键
	 */
	public String getPk_relateapi() {
		return pk_relateapi;
	}

	/**
	 * 设置【主键】
	 * 
	 * @param pk_relateapi
	 *            主键
	 */
	public void setPk_relateapi(String pk_relateapi) {
		this.pk_relateapi = pk_relateapi;
	}

	/**
	 * 获取【第三方应用主键】
	 * 
	 * @return 第三方应用主键
	 */
	public String getPk_thirdapp() {
		return pk_thirdapp;
	}

	/**
	 * 设置【第三方应用主键】
	 * 
	 * @param pk_thirdapp 第三方应用主键
	 */
	public void setPk_thirdapp(String pk_thirdapp) {
		this.pk_thirdapp = pk_thirdapp;
	}

	/**
	 * 获取【授权API主键】
	 * 
	 * @return 授权API主键
	 */
	public String getPk_api() {
		return pk_api;
	}

	/**
	 * 设置【授权API主键】
	 * 
	 * @param pk_api 授权API主键
	 */
	public void setPk_api(String pk_api) {
		this.pk_api = pk_api;
	}

	/**
	 * 获取【第三方app 主键】
	 * 
	 * @return 第三方app 主键
	 */
	public String getApp_id() {
		return app_id;
	}

	/**
	 * 设置【第三方app 主键】
	 * 
	 * @param app_id 第三方app 主键
	 */
	public void setApp_id(String app_id) {
		this.app_id = app_id;
	}

	/**
	 * @return the apiURI
	 */
	public String getApiURI() {
		return apiURI;
	}

	/**
	 * @param apiURI the apiURI to set
	 */
	public void setApiURI(String apiURI) {
		this.apiURI = apiURI;
	}

	/**
	 * 获取【时间戳】
	 * 
	 * @return 时间戳
	 */
	public UFDateTime getTs() {
		return ts;
	}

	/**
	 * 设置【时间戳】
	 * 
	 * @param ts 时间戳
	 */
	public void setTs(UFDateTime ts) {
		this.ts = ts;
	}

	/**
	 * 获取【删除标志】
	 * 
	 * @return 删除标志
	 */
	public Integer getDr() {
		return dr;
	}

	/**
	 * 设置【删除标志】
	 * 
	 * @param dr 删除标志
	 */
	public void setDr(Integer dr) {
		this.dr = dr;
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public String getPKFieldName() {
		// Must name the same field that setPrimaryKey writes, or reading and writing the key would
		// touch different fields.
		return PK_RELATEAPI;
	}

	/**
	 * Sets the key through setPk_relateapi, the field named by getPKFieldName.
	 */
	public void setPrimaryKey(String pk) {
		setPk_relateapi(pk);
	}

}
