/*
 * Stand-in for the host platform: the framework sign-in of the current data source; null on a wrong user or password.
 */
package nc.bs.framework.core.service;

import java.util.Map;

public interface IFwLogin {

	byte[] login(String userCode, String password, Map<String, Object> options);
}
