/*
 * Stand-in for the host platform: whether the host runs cloud-native (host setting "cloudNative",
 * default false).
 */
package com.yonyou.cloud.ncc;

import fendetor.host.HostConfig;

public class NCCEnv {

	public static boolean isCloudNative() {
		return Boolean.parseBoolean(HostConfig.get("cloudNative"));
	}
}
