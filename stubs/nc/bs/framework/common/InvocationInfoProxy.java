/*
 * Stand-in for the host platform: what the current call runs as (data source, user, group), per
 * thread. The host resets it at the start of each request.
 */
package nc.bs.framework.common;

import fendetor.host.HostConfig;

public class InvocationInfoProxy {

	private static final InvocationInfoProxy INSTANCE = new InvocationInfoProxy();

	private static final ThreadLocal<String[]> INFO = ThreadLocal.withInitial(InvocationInfoProxy::defaults);

	private static final int DATASOURCE = 0, USERCODE = 1, USERID = 2, GROUPID = 3;

	public static InvocationInfoProxy getInstance() {
		return INSTANCE;
	}

	private static String[] defaults() {
		return new String[] { HostConfig.get("datasource"), null, null, null };
	}

	/** Back to the default data source and no user. */
	public void reset() {
		INFO.set(defaults());
	}

	public String getUserDataSource() {
		return INFO.get()[DATASOURCE];
	}

	public void setUserDataSource(String dataSource) {
		INFO.get()[DATASOURCE] = dataSource;
	}

	public String getUserCode() {
		return INFO.get()[USERCODE];
	}

	public void setUserCode(String userCode) {
		INFO.get()[USERCODE] = userCode;
	}

	public String getUserId() {
		return INFO.get()[USERID];
	}

	public void setUserId(String userId) {
		INFO.get()[USERID] = userId;
	}

	public String getGroupId() {
		return INFO.get()[GROUPID];
	}

	public void setGroupId(String groupId) {
		INFO.get()[GROUPID] = groupId;
	}

	/** The id of the client system; this host has one. */
	public byte getSysid() {
		return 0;
	}
}
