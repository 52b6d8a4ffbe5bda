package nc.ws.opm.thirdapp.vo;

import nc.vo.pub.SuperVO;
import nc.vo.pub.lang.UFBoolean;
import nc.vo.pub.lang.UFDateTime;

 /**
 * AppSecret VO 类
 */
public class ThirdAppVO extends SuperVO {

	/**
	 * Fixed serialization version; instances written with an earlier value of this id cannot be
	 * read back.
	 */
	private static final long serialVersionUID = 1L;

	//主键
	private String pk_thirdapp;
	//编码
	private java.lang.String code;
	//名称
	private java.lang.String name;
	//应用AppID
	private java.lang.String app_id;
	//公钥
	private java.lang.String public_key;
	//私钥
	private java.lang.String private_key;
	//AppSecret
	private java.lang.String app_secret;
	//接口话安全级别
	private java.lang.String security_level;
	//接口用户
	private java.lang.String user_code;
	//默认租户
	private java.lang.String tentant_id;
	//第三方用户主键
	private String third_userid;
	//数据源
	private String dataSourceName;
	//时间戳
	private UFDateTime ts;
	//删除标志
	private Integer dr;
	//预制标识
	private UFBoolean ispreset;

	//启用状态
	private Integer enablestate = 2;
	
	
	/**
	 * Same column name as RelateApiVO.PK_THIRDAPP. Each name constant here equals the spelling of
	 * its field, so rename both together.
	 */
	public static final String PK_THIRDAPP="pk_thirdapp";
	
    public static final String CODE = "code";
	
	public static final String NAME = "name";
	
	public static final String APP_ID="app_id";
			
	public static final String PUBLIC_KEY="public_key";
	
	/**
	 * Key material and the secret are held and returned exactly as set; this class applies no
	 * encoding or masking.
	 */
	public static final String PRIVATE_KEY="private_key";
	
	public static final String APP_SECRET="app_secret";
	
	public static final String SECURITY_LEVEL="security_level";
	
	public static final String USER_CODE="user_code";
	
	public static final String TENTANT_ID="tentant_id";
	
	public static final String THIRD_USERID="third_userid";
	
	public static final String DATASOURCENAME="dataSourceName";
	
	public static final String TS="ts";
	
	public static final String DR="dr";
	
	public static final String TABLE_NAME="opm_thirdapp";
	
	public static final String ISPRESET="ispreset";
	
	public static final String ENABLESTATE="enablestate";
	
	/**属性pk_thirdapp的Getter方法.属性名：主键	 *
	  *@return String
	  */
	public String getPk_thirdapp() {
		return pk_thirdapp;
	}
	
	/**属性pk_thirdapp的Setter方法.属性名：主键	 *
	  *@param newPk_thirdapp String
	  */
	public void setPk_thirdapp(String newPk_thirdapp) {
		pk_thirdapp = newPk_thirdapp;
	}
		
	/**
	* 属性code的Getter方法.属性名：编码	 *
	* @return java.lang.String
	*/
	public java.lang.String getCode() {
		return code;
	}
	
	/**
	* 属性code的Setter方法.属性名：编码	 *
	* @param newCode java.lang.String
	*/
	public void setCode(java.lang.String newCode) {
		code = newCode;
	}
		
	/**
	* 属性name的Getter方法.属性名：名称	 *
	* @return java.lang.String
	*/
	public java.lang.String getName() {
		return name;
	}
	
	/**
	* 属性name的Setter方法.属性名：名称	 *
	* @param newName java.lang.String
	*/
	public void setName(java.lang.String newName) {
		name = newName;
	}
		
	/**
	* 属性app_id的Getter方法.属性名：应用AppID	 *
	* @return java.lang.String
	*/
	public java.lang.String getApp_id() {
		return app_id;
	}
	
	/**
	* 属性app_id的Setter方法.属性名：应用AppID	 *
	* @param newApp_id java.lang.String
	*/
	public void setApp_id(java.lang.String newApp_id) {
		app_id = newApp_id;
	}
		
	/**
	* 属性public_key的Getter方法.属性名：公钥	 *
	* @return java.lang.String
	*/
	public java.lang.String getPublic_key() {
		return public_key;
	}
	
	/**
	* 属性public_key的Setter方法.属性名：公钥	 *
	* @param newPublic_key java.lang.String
	*/
	public void setPublic_key(java.lang.String newPublic_key) {
		public_key = newPublic_key;
	}
		
	/**
	* 属性private_key的Getter方法.属性名：私钥	 *
	* @return java.lang.String
	*/
	public java.lang.String getPrivate_key() {
		return private_key;
	}
	
	/**
	* 属性private_key的Setter方法.属性名：私钥	 *
	* @param newPrivate_key java.lang.String
	*/
	public void setPrivate_key(java.lang.String newPrivate_key) {
		private_key = newPrivate_key;
	}
		
	/**
	* 属性app_secret的Getter方法.属性名：AppSecret	 *
	* @return java.lang.String
	*/
	public java.lang.String getApp_secret() {
		return app_secret;
	}
	
	/**
	* 属性app_secret的Setter方法.属性名：AppSecret	 *
	* @param newApp_secret java.lang.String
	*/
	public void setApp_secret(java.lang.String newApp_secret) {
		app_secret = newApp_secret;
	}
		
	/**
	* 属性security_level的Getter方法.属性名：接口话安全级别	 *
	* @return java.lang.String
	*/
	public java.lang.String getSecurity_level() {
		return security_level;
	}
	
	/**
	* 属性security_level的Setter方法.属性名：接口话安全级别	 *
	* @param newSecurity_level java.lang.String
	*/
	public void setSecurity_level(java.lang.String newSecurity_level) {
		security_level = newSecurity_level;
	}
		
	/**
	* 属性user_code的Getter方法.属性名：接口用户	 *
	* @return java.lang.String
	*/
	public java.lang.String getUser_code() {
		return user_code;
	}
	
	/**
	* 属性user_code的Setter方法.属性名：接口用户	 *
	* @param newUser_code java.lang.String
	*/
	public void setUser_code(java.lang.String newUser_code) {
		user_code = newUser_code;
	}
		
	/**
	* 属性tentant_id的Getter方法.属性名：默认租户	 *
	* @return java.lang.String
	*/
	public java.lang.String getTentant_id() {
		return tentant_id;
	}
	
	/**
	* 属性tentant_id的Setter方法.属性名：默认租户	 *
	* @param newTentant_id java.lang.String
	*/
	public void setTentant_id(java.lang.String newTentant_id) {
		tentant_id = newTentant_id;
	}
		
	/**
	 * 属性third_userid的Getter方法.属性名：第三方用户ID	 *
	 * @return String
	 */
	public String getThird_userid() {
		return third_userid;
	}
	
	/**
	 * 属性third_userid的setter方法.属性名：第三方用户ID	 *
	 * @param third_userid String
	 */
	public void setThird_userid(String third_userid) {
		this.third_userid = third_userid;
	}
		
	/**
	 * 属性dataSourceName的Getter方法.属性名：数据源ID	 *
	 * @return String
	 */
	public String getDataSourceName() {
		return dataSourceName;
	}
	
	/**
	 * 属性dataSourceName的setter方法.属性名：数据源ID	 *
	 * @param dataSourceName String
	 */
	public void setDataSourceName(String dataSourceName) {
		this.dataSourceName = dataSourceName;
	}
		
	/**
	* 属性ts的Getter方法.属性名：时间戳	 *
	* @return nc.vo.pub.lang.UFDateTime
	*/
	public UFDateTime getTs() {
		return ts;
	}
	
	/**
	* 属性ts的Setter方法.属性名：时间戳	 *
	* @param newTs nc.vo.pub.lang.UFDateTime
	*/
	public void setTs(UFDateTime newTs) {
		ts = newTs;
	}
		
	/**
	* 属性dr的Getter方法.属性名：删除标志	 *
	* @return java.lang.Integer
	*/
	public Integer getDr() {
		return dr;
	}
	
	/**
	* 属性dr的Setter方法.属性名：删除标志	 *
	* @param newDr java.lang.Integer
	*/
	public void setDr(Integer newDr) {
		dr = newDr;
	}
	
 	/**
	* 获取表名称
	* @return java.lang.String
	*/
    @Override
    public java.lang.String getTableName() {
        return TABLE_NAME;
    }
    
	/**
	* 获取主键字段名
	* @return java.lang.String
	*/
    @Override
    public java.lang.String getPKFieldName() {
        // Must name the same field that setPrimaryKey writes, or reading and writing the key would
        // touch different fields.
        return PK_THIRDAPP;
    }
    
	/**
	* 主键属性设置
	* @param newPK java.lang.String
	*/
	public void setPrimaryKey(String newPK) {
		// Sets the key through setPk_thirdapp, the field named by getPKFieldName.
		setPk_thirdapp(newPK);
	}

	/**
	 * 属性ispreset的Getter方法.属性名：预制标识
	 * 
	 * @return UFBoolean
	 */
	public UFBoolean getIspreset() {
		return ispreset;
	}
	
	/**
	 * 属性ispreset的Setter方法.属性名：预制标识
	 * 
	 * @param ispreset UFBoolean
	 */
	public void setIspreset(UFBoolean ispreset) {
		this.ispreset = ispreset;
	}
	
	/**
	 * 属性enablestate的Getter方法.属性名：启用状态
	 * 
	 * @return Integer
	 */
	public Integer getEnablestate() {
		return enablestate;
	}
	
	/**
	 * 属性enablestate的Setter方法.属性名：启用状态
	 * 
	 * @param enablestate Integer
	 */
	public void setEnablestate(Integer enablestate) {
		this.enablestate = enablestate;
	}


}
