/*
 * Stand-in for the host platform: hash operations on the host's cache.
 */
package nc.bs.framework.redis.ops;

public interface IRedisOps {

	void hDelete(String key, String field);
}
