/*
 * Value object for one entry of an API catalogue stored in table opm_apimanager. Each data field
 * has a plain getter and setter, and the public string constants spell the field names for callers
 * that refer to attributes by name. The SuperVO overrides getTableName and getPKFieldName give the
 * table and key column. setPrimaryKey routes a generic key assignment into pk_api, so the key is
 * always held in that one field.
 */
package nc.ws.opm.apimanager.vo;

import nc.vo.pub.SuperVO;
import nc.vo.pub.lang.UFBoolean;
import nc.vo.pub.lang.UFDateTime;

public class ApiVO extends SuperVO {
	
    private static final long serialVersionUID = 1L;
    
    /**
     * Primary key value; getPKFieldName names this field and setPrimaryKey writes into it.
     */
    private String pk_api;

    /**
     * Key of the parent node, so entries can form a hierarchy; nothing in this class checks that
     * the referenced entry exists.
     */
    private String fk_parent;
    
    private String code;

    private String name;
    /**
     * Held as UFBoolean rather than boolean, so it stays null until a value is set and readers
     * must allow for that.
     */
    private UFBoolean isApiData;
    private String apiURI;
    private String docPath;
    private String describe;
    private String module_code;
    private UFDateTime ts;
    private Integer dr;
    /**
     * Each constant matches its field's name exactly, including case (isApiData, apiURI). Renaming
     * a field without renaming its constant would put the two out of step.
     */
    public static final String PK_API = "pk_api";
    public static final String FK_PARENT = "fk_parent";
    public static final String CODE = "code";

    public static final String NAME = "name";
    public static final String ISAPIDATA = "isApiData";
    public static final String APIURI = "apiURI";
    public static final String DOCPATH = "docPath";
    public static final String DESCRIBE = "describe";
    public static final String MODULE_CODE = "module_code";
    public static final String TS = "ts";
    public static final String DR = "dr";

    /**
     * Returned by getTableName; changing it moves every read and write to another table.
     */
    public static final String TABLE_NAME = "opm_apimanager";

    /**
     * 属性pk_api的Getter方法.属性名：主键
     *
     * @return String
     */
    public String getPk_api () {
        return pk_api;
    }

    /**
     * 属性pk_api的Setter方法.属性名：主键
     *
     * @param newPk_api
     */
    public void setPk_api (String newPk_api) {
        this.pk_api = newPk_api;
    }

    /**
     * 属性fk_parent的Getter方法.属性名：父级节点
     *
     * @return String
     */
    public String getFk_parent () {
        return fk_parent;
    }

    /**
     * 属性fk_parent的Setter方法.属性名：父级节点
     *
     * @param newFk_parent
     */
    public void setFk_parent (String newFk_parent) {
        this.fk_parent = newFk_parent;
    }
    public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
    /**
     * 属性name的Getter方法.属性名：名称
     *
     * @return String
     */
    public String getName () {
        return name;
    }

    /**
     * 属性isApiData的Getter方法.属性名：是否api清单
     *
     * @return UFBoolean
     */
    public UFBoolean getIsApiData () {
        return isApiData;
    }

    /**
     * 属性name的Setter方法.属性名：名称
     *
     * @param newName
     */
    public void setName (String newName) {
        this.name = newName;
    }

    /**
     * 属性isApiData的Setter方法.属性名：是否api清单
     *
     * @param newIsApiData
     */
    public void setIsApiData (UFBoolean newIsApiData) {
        this.isApiData = newIsApiData;
    }

    /**
     * 属性apiURI的Getter方法.属性名：api相对地址
     *
     * @return String
     */
    public String getApiURI () {
        return apiURI;
    }

    /**
     * 属性apiURI的Setter方法.属性名：api相对地址
     *
     * @param newApiURI
     */
    public void setApiURI (String newApiURI) {
        this.apiURI = newApiURI;
    }

    /**
     * 属性docPath的Getter方法.属性名：文档信息
     *
     * @return String
     */
    public String getDocPath () {
        return docPath;
    }

    /**
     * 属性docPath的Setter方法.属性名：文档信息
     *
     * @param newDocPath
     */
    public void setDocPath (String newDocPath) {
        this.docPath = newDocPath;
    }

    /**
     * 属性describe的Getter方法.属性名：描述
     *
     * @return String
     */
    public String getDescribe () {
        return describe;
    }

    /**
     * 属性describe的Setter方法.属性名：描述
     *
     * @param newDescribe
     */
    public void setDescribe (String newDescribe) {
        this.describe = newDescribe;
    }

    /**
     * 属性module_code的Getter方法.属性名：模块编码
     *
     * @return String
     */
    public String getModule_code () {
        return module_code;
    }

    /**
     * 属性module_code的Setter方法.属性名：模块编码
     *
     * @param newModule_code
     */
    public void setModule_code (String newModule_code) {
        this.module_code = newModule_code;
    }

    /**
     * 属性ts的Getter方法.属性名：时间戳
     *
     * @return UFDateTime
     */
    public UFDateTime getTs () {
        return ts;
    }

    /**
     * 属性ts的Setter方法.属性名：时间戳
     *
     * @param newTs
     */
    public void setTs (UFDateTime newTs) {
        this.ts = newTs;
    }

    /**
     * 属性dr的Getter方法.属性名：dr
     *
     * @return Integer
     */
    public Integer getDr () {
        return dr;
    }

    /**
     * 属性dr的Setter方法.属性名：dr
     *
     * @param newDr
     */
    public void setDr (Integer newDr) {
        this.dr = newDr;
    }

    /**
     * 获取表名称<br>
     *
     * @return String
     */
    @Override
    public String getTableName () {
        return TABLE_NAME;
    }

    /**
     * 主键字段名<br>
     *
     * @return String
     */
    @Override
    public String getPKFieldName () {
        // Returns a literal rather than the PK_API constant. Both spell pk_api, so renaming the
        // key means changing both.
        return "pk_api";
    }

    /**
     * 设置主键值<br>
     *
     * @param primaryKey
     */
    public void setPrimaryKey (String primaryKey) {
        // Delegates to setPk_api, so code that only knows the generic primary-key setter still
        // fills the pk_api field.
        this.setPk_api(primaryKey);
    }
}
