/*
 * Stand-in for the host platform: the metadata of a value object, named by its entity.
 */
package nc.vo.pub;

public interface IVOMeta {

	String getEntityName();
}
