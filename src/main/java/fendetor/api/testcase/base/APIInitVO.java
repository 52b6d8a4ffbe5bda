/*
 * Holds the connection settings that AbstractAPITestCase parses from init.json with Gson and then
 * passes to token creation and to the service call. Gson matches JSON keys to field names, so the
 * file needs keys such as baseurl, appsecrt and pubkey, whatever the accessor names are.
 */
package fendetor.api.testcase.base;

public class APIInitVO {

	//服务器基本路径，用于拼接API_URL
	private String baseurl = null;
	
	//应用appid，唯一标识，用于生成token
	private String appid = null;
	
	//appid对应的secrt,用于生成token
	private String appsecrt = null;
	
	//数据源，用于生成token
	private String ds = null;
	
	//登录用户，用于生成token
	private String loginUser = null;
	
	//用户密码，用于生成token
	private String userPassword = null;
	
	//公钥，用于生成token及调用接口
	private String pubkey = null;
	
	//安全级别，调用接口时使用
	private String secLevel;
	
	public String getBaseurl() {
		return baseurl;
	}
	public void setBaseurl(String baseurl) {
		this.baseurl = baseurl;
	}
	public String getAppid() {
		return appid;
	}
	public void setAppid(String appid) {
		this.appid = appid;
	}
	public String getAppsecrt() {
		return appsecrt;
	}
	public void setAppsecrt(String appsecrt) {
		this.appsecrt = appsecrt;
	}
	public String getDs() {
		return ds;
	}
	public void setDs(String ds) {
		this.ds = ds;
	}
	public String getLoginUser() {
		return loginUser;
	}
	public void setLoginUser(String user) {
		this.loginUser = user;
	}
	public String getUserPassword() {
		return userPassword;
	}
	public void setUserPassword(String pw) {
		this.userPassword = pw;
	}
	/**
	 * The field is spelled pubkey, so the JSON key must be "pubkey"; the PubKey spelling here has
	 * no effect on parsing.
	 */
	public String getPubKey() {
		return pubkey;
	}
	public void setPubKey(String pubkey) {
		this.pubkey = pubkey;
	}
	public String getSecLevel() {
		return secLevel;
	}
	public void setSecLevel(String secLevel) {
		this.secLevel = secLevel;
	}
	
}
