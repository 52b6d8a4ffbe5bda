/*
 * Stand-in for the host platform: checks a password against the user's stored SHA-256 hex.
 */
package nc.vo.uap.rbac.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import nc.vo.sm.UserVO;

public class RbacUserPwdUtil {

	public static boolean checkUserPassword(UserVO user, String password) {
		if (user == null || password == null) {
			return false;
		}
		try {
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : hash) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString().equalsIgnoreCase(user.getUser_password());
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
