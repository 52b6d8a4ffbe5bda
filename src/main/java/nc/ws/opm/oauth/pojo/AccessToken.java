/*
 * A serializable token record: access and refresh tokens, a long expiry and timestamp, the grant
 * type, and a security key that can be set but not read back here.
 */
package nc.ws.opm.oauth.pojo;

import java.io.Serializable;

/**
 * 令牌：expires_in 为毫秒，ts 为签发（或续用）时间
 */
public class AccessToken implements Serializable {

	private static final long serialVersionUID = 1L;

	private String access_token;
	private String refresh_token;
	/**
	 * Both expires_in and ts are primitive longs, so each is 0 rather than null when it has never
	 * been set.
	 */
	private long expires_in;
	private long ts;
	private String grant_type;
	private String security_key;

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public String getRefresh_token() {
		return refresh_token;
	}

	public void setRefresh_token(String refresh_token) {
		this.refresh_token = refresh_token;
	}

	public long getExpires_in() {
		return expires_in;
	}

	public void setExpires_in(long expires_in) {
		this.expires_in = expires_in;
	}

	public long getTs() {
		return ts;
	}

	public void setTs(long ts) {
		this.ts = ts;
	}

	public String getGrant_type() {
		return grant_type;
	}

	public void setGrant_type(String grant_type) {
		this.grant_type = grant_type;
	}

	public void setSecurity_key(String security_key) {
		this.security_key = security_key;
	}
}
