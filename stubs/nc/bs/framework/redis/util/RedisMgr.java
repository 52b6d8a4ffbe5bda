/*
 * Stand-in for the host platform: the host's cache, kept in this process as hashes, one store per
 * domain.
 */
package nc.bs.framework.redis.util;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import nc.bs.framework.redis.Domains;
import nc.bs.framework.redis.ops.IRedisOps;

public class RedisMgr {

	private static final Map<Domains, IRedisOps> OPS = new EnumMap<Domains, IRedisOps>(Domains.class);

	public static synchronized IRedisOps getRedisOps(Domains domain) {
		return OPS.computeIfAbsent(domain, d -> new IRedisOps() {
			private final Map<String, Map<String, String>> hashes = new ConcurrentHashMap<String, Map<String, String>>();

			@Override
			public void hDelete(String key, String field) {
				Map<String, String> hash = hashes.get(key);
				if (hash != null) {
					hash.remove(field);
				}
			}
		});
	}
}
