/*
 * Carries a registered app's client id, client secret and public key, filled through three
 * setters; the class declares no getters.
 */
package nc.ws.opm.thirdapp.vo;

/**
 * 注册应用的返回信息
 */
public class RegisterThirdAppInfo {

	private String client_id;
	private String client_secret;
	private String pubKey;

	public void setClient_id(String client_id) {
		this.client_id = client_id;
	}

	public void setClient_secret(String client_secret) {
		this.client_secret = client_secret;
	}

	public void setPubKey(String pubKey) {
		this.pubKey = pubKey;
	}
}
