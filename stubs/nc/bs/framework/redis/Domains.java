/*
 * Stand-in for the host platform: the domains of the host's cache.
 */
package nc.bs.framework.redis;

public enum Domains {
	RIA
}
