/*
 * Supplies one fixed application identity through its single constant: a client id, client secret,
 * public key, private key and security level, each read through a getter. The values are fixed
 * when the enum loads and never change, because every field is final and only the private
 * constructor assigns them.
 */
package nc.ws.opm.oauth.pojo;

/**
 * 内置的配置中心应用信息。
 * It is not registered as a third-party app; the token controllers use these values instead of
 * looking the app up. The keys are a matching RSA pair in Base64 without line breaks.
 */
public enum NccConfigCenterConst {

	/**
	 * Arguments follow the constructor's order: client id, client secret, public key, private key,
	 * security level. All five are Strings, so swapping two of them still compiles. "L0" is the
	 * same string ApiHelper compares against when it sends a body unencrypted.
	 */
	NCC_CONFIG_CENTER("config_center", "4fbe687581084fbb99af",
			"MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAyO1MhQEzf/QfmKN6utTju0SZW1jZsaSmZ3cl3VznOJw+VPnpWMZJK/walSC38ylzORqDy2EU8ANLsSmYTTd7PfJHWqVqNKsyfaZhKcDvnujEHhatIYRd7ZMQhZP/QAlyITGCopkBZFT4k33ea963XBH8URkTHH8MaIo8zTPcndwzGIwqyLUO3XaqUJ2oAI04O2da0Zlm71ODwdV6+HQobOJuUxuAX4sE0J9BIsHkYvbrekBNIPec+JNrBhe/+xeZrFuj0STRp2YlBfDeZ38hddFkXFFQSYWgXZqt9hv7oeRkT0bSg2kf8n+qTR7jhbDVHeriRrncdq4u8Wf1Cq/1mwIDAQAB",
			"MIIEvgIBADANBgkqhkiG9w0BAQEFAASCBKgwggSkAgEAAoIBAQDI7UyFATN/9B+Yo3q61OO7RJlbWNmxpTEubeVsVCk2sP5Y+iaQymou/ByUITmdXVM7NeQYHRUhI5voQCyGG6k98innyZx0qzR0hlQdsC+n6LCeXw9oqH5ywgIFs/5TUTYiDSUafEJnNJaYdg2s5uonGioYUIBotkaokgtMA2ul1ZJGwBrHyR9kbekCrewTpTo8K1dDbNssO2SA5Xf1jTkt9a1DT0EqrlZQf7WwooYq2jv1JP1x60r9d8rFE5/2A1twA7RELAQaJwNH2R5poqG55WSrNEOWqlDlje99T/mw7AZSClTFqU/db5eTWiXPqBEh7iOIztc4lj7hO/MYf/GoJqPSMNYJnoPUIxq/co7bWyCrqUUwY2Ydvfg9ap2eJBMLLUBXIox1aJ7F6skbU9LlUkml4LGvqJIMSvencGc0AEgKTVTUHSDdxISuFd9w1Gpx7tuKSsdjD6tIEUhRoHFy71Tw1c4Rgj1gyL2b3lBqOkpRTzgXhpUO1JqlQm2xobid5p5pkZsjMn4Oir0rSIZaq+ePhUJRy2uZ1/P/roRNynTHgKdk5FTvQmi+LPKAqnHxTDvim+Wbamt60eAOjFO/9hxTa81akgWe+FN0GJEapUxOZXT+A1uI/QattEKEuPTb7t42zT1g86uYdFLbvDmzxO4bqxsSsv5S2+j/sAyJuWsMPRFVo2BiUUEHyQQFHeTBcQIh/4q9i7GTq2eOHAtbkt4QhwFURQ3ydFcbcPb24jJloRx5Fh036XHA+UunGIwSEPEP/LtzbI8XQuQwGSl7cJvfivFR1zLO4SpMrN8mtmWxYdyyNUzhTHmnt/D62kx/1HXhDyi8PMnBKAed3qJZMBMM1jaVSJXBOL8SsYIHwTG4C0qIiloJY1D2N698OhklBjISQKZW9vGxi4e45cq2+VYN8NknP81dpeRpQi1KfCap1MqTc7LtnRWeu64GkGZIQMu1wm9hE54hHX0iQOmSCWk1HfiasIfv0RT+WFnhNAwks1MWfFfoc/L50/WPGWehD0aKcnUuzWjw3AeL2z8efkLCbAJy0HX7/DOLjEXxgkAF6AsrYLxcpfrKsWBA/xJpnAopJ4PCrsqX2tRGmXajTwtrJIhI72gvvkvvqBUx8UQDf1LzbIhlhBjTq7PYAeO1Ke4HfOM+W46OnjmK9XH0Er3f6HV9+nE6fetOB0w/Jf+t5UUnmnhBHpoM3Sx75SFy93BbBsHUGS+LxGgl/VEPzh86G4GqOTjOQE2nY+7OOBT46Jnh16tvzT9ZVs3PcIl+OTRCGsGNfBJ8E+gfHaK77L+h59oDnSmj/ZefaPmMWmjHVsEZNVQqWlHABI0EjcdJv0zNEu6R09JAxykiSE0yec3dajbnqRl7u6c43gSqZNw/gBzosPONDrJJWKWHXkzSRLlLnTdFfXUKwo1pVDzHIkQ6SkarUSEIu5vokWN0hEP/pIE57deFmYE5bWlyvgHtVjShaRBKm0Cn7Au3Tc7EeVFPDb2wzE9Q7BqT8uunWbEMaAsey5BW841dRjXlnCiriIOGrH0x7IejrJRLzTcSGWd8PzEvuOwS2uhI",
			"L0");

	// 应用ID
	private final String clientId;

	// 应用秘钥
	private final String clientSecret;

	// 公钥
	private final String publicKey;

	// 私钥
	private final String privateKey;

	// 安全级别
	private final String securityLevel;

	/**
	 * Enum constructors are private by rule, so only the constants listed above can exist, and
	 * another identity would need another constant here.
	 */
	private NccConfigCenterConst(String clientId, String clientSecret, String publicKey, String privateKey,
			String securityLevel) {
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.publicKey = publicKey;
		this.privateKey = privateKey;
		this.securityLevel = securityLevel;
	}

	public String getClientId() {
		return clientId;
	}

	public String getClientSecret() {
		return clientSecret;
	}

	public String getPublicKey() {
		return publicKey;
	}

	public String getPrivateKey() {
		return privateKey;
	}

	public String getSecurityLevel() {
		return securityLevel;
	}

}
