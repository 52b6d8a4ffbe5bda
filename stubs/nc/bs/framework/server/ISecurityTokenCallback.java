/*
 * Stand-in for the host platform: issues a login token for a subject.
 */
package nc.bs.framework.server;

public interface ISecurityTokenCallback {

	byte[] token(byte[] subject, byte[] random);
}
