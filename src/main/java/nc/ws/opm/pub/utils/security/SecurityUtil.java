/*
 * Creates RSA 2048 key pairs and AES-128 keys as Base64 text, encrypts text with an RSA public key
 * and decrypts it with the matching private key. pubEncrypt cuts the UTF-8 bytes into chunks that
 * fit one PKCS#1 v1.5 block, and priDecrypt cuts the ciphertext into modulus-sized blocks; both go
 * through doBlocks and keyBytes. Keys from getKeyPairs are MIME-encoded with line breaks, which
 * decodeKey accepts, while pubEncrypt returns unbroken Base64. The class keeps no state.
 */
package nc.ws.opm.pub.utils.security;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

import nc.ws.opm.pub.utils.security.cipher.key.KeyPairs;

/**
 * 安全工具：RSA密钥对生成、公钥加密/私钥解密，以及AES密钥生成。
 * Keys are read with the MIME decoder, so text with or without "\r\n" line breaks works.
 */
public class SecurityUtil {

	private static final String RSA = "RSA";

	private static final String RSA_TRANSFORMATION = "RSA/ECB/PKCS1Padding";

	private static final String AES = "AES";

	private static final int RSA_KEY_SIZE = 2048;

	private static final int AES_KEY_SIZE = 128;

	// PKCS#1 v1.5 填充占用的字节数
	private static final int PKCS1_PADDING = 11;

	private SecurityUtil() {
	}

	/**
	 * 生成新的RSA 2048密钥对，公钥(X.509)和私钥(PKCS#8)均为MIME Base64文本（每76个字符以"\r\n"换行）
	 * 
	 * @return
	 * @throws Exception
	 */
	public static KeyPairs getKeyPairs() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance(RSA);
		generator.initialize(RSA_KEY_SIZE, new SecureRandom());
		KeyPair keyPair = generator.generateKeyPair();
		Base64.Encoder encoder = Base64.getMimeEncoder();
		String publicKey = encoder.encodeToString(keyPair.getPublic().getEncoded());
		String privateKey = encoder.encodeToString(keyPair.getPrivate().getEncoded());
		return new KeyPairs(publicKey, privateKey);
	}

	/**
	 * 公钥加密：明文按UTF-8取字节，按(密钥字节数-11)分段加密后拼接，返回不换行的Base64文本
	 * 
	 * @param publicKey
	 *            Base64公钥
	 * @param text
	 *            明文
	 * @return
	 * @throws Exception
	 */
	public static String pubEncrypt(String publicKey, String text) throws Exception {
		RSAPublicKey key = (RSAPublicKey) KeyFactory.getInstance(RSA)
				.generatePublic(new X509EncodedKeySpec(decodeKey(publicKey)));
		Cipher cipher = Cipher.getInstance(RSA_TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, key);
		byte[] data = text.getBytes(StandardCharsets.UTF_8);
		// For a 2048-bit key each chunk holds at most 256 - 11 = 245 bytes, so a 600-byte text
		// becomes chunks of 245, 245 and 110 bytes. Each chunk encrypts to a full 256-byte block,
		// giving 768 bytes of ciphertext.
		byte[] encrypted = doBlocks(cipher, data, keyBytes(key.getModulus().bitLength()) - PKCS1_PADDING);
		return Base64.getEncoder().encodeToString(encrypted);
	}

	/**
	 * 私钥解密：pubEncrypt的逆操作，按密钥字节数分段解密，返回UTF-8文本
	 * 
	 * @param privateKey
	 *            Base64私钥
	 * @param text
	 *            pubEncrypt得到的Base64密文
	 * @return
	 * @throws Exception
	 */
	public static String priDecrypt(String privateKey, String text) throws Exception {
		RSAPrivateKey key = (RSAPrivateKey) KeyFactory.getInstance(RSA)
				.generatePrivate(new PKCS8EncodedKeySpec(decodeKey(privateKey)));
		Cipher cipher = Cipher.getInstance(RSA_TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, key);
		// The MIME decoder also accepts the unbroken Base64 that pubEncrypt returns.
		byte[] data = Base64.getMimeDecoder().decode(text);
		// Here the block is the whole modulus size, because each encrypted chunk is exactly that
		// long; 768 bytes split back into three 256-byte blocks.
		byte[] decrypted = doBlocks(cipher, data, keyBytes(key.getModulus().bitLength()));
		return new String(decrypted, StandardCharsets.UTF_8);
	}

	/**
	 * 生成随机的AES-128密钥，返回Base64文本
	 * 
	 * @return
	 * @throws Exception
	 */
	public static String getKey() throws Exception {
		KeyGenerator generator = KeyGenerator.getInstance(AES);
		generator.init(AES_KEY_SIZE, new SecureRandom());
		return Base64.getEncoder().encodeToString(generator.generateKey().getEncoded());
	}

	/**
	 * 解码Base64密钥，允许包含换行
	 */
	private static byte[] decodeKey(String key) {
		return Base64.getMimeDecoder().decode(key);
	}

	/**
	 * 模数位数对应的字节数，如2048位为256字节
	 */
	private static int keyBytes(int bitLength) {
		// Rounds up, so a 2047-bit modulus still gives 256 bytes.
		return (bitLength + 7) / 8;
	}

	/**
	 * 按块大小分段处理数据并拼接结果
	 */
	private static byte[] doBlocks(Cipher cipher, byte[] data, int blockSize) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Empty data skips the loop and yields an empty array, so an empty text encrypts to an
		// empty string. doFinal resets the cipher after each chunk, which lets one cipher serve
		// every block.
		for (int offset = 0; offset < data.length; offset += blockSize) {
			int len = Math.min(blockSize, data.length - offset);
			out.write(cipher.doFinal(data, offset, len));
		}
		return out.toByteArray();
	}

}
