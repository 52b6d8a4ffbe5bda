/*
 * Carries one RSA key pair as two Base64 strings set in the constructor; with only getters,
 * neither can change afterwards.
 */
package nc.ws.opm.pub.utils.security.cipher.key;

/**
 * RSA密钥对，公钥和私钥均为Base64文本
 */
public class KeyPairs {

	// 公钥，X.509编码的Base64文本
	private String publicKey;

	// 私钥，PKCS#8编码的Base64文本
	private String privateKey;

	public KeyPairs(String publicKey, String privateKey) {
		this.publicKey = publicKey;
		this.privateKey = privateKey;
	}

	public String getPublicKey() {
		return publicKey;
	}

	public String getPrivateKey() {
		return privateKey;
	}

}
