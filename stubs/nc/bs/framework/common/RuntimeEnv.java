/*
 * Stand-in for the host platform: the runtime environment. The home folder comes from the host
 * setting "home"; this host is an embedded Tomcat, neither WebSphere nor WebLogic.
 */
package nc.bs.framework.common;

import java.io.File;

import fendetor.host.HostConfig;

public class RuntimeEnv {

	private static final RuntimeEnv INSTANCE = new RuntimeEnv();

	public static RuntimeEnv getInstance() {
		return INSTANCE;
	}

	public String getNCHome() {
		return new File(HostConfig.get("home")).getAbsolutePath();
	}

	public static boolean isRunningInWebSphere() {
		return false;
	}

	public static boolean isRunningInWeblogic() {
		return false;
	}
}
