/*
 * Stand-in for the host platform: an association from one metadata bean to another.
 */
package nc.md.model;

public interface IAssociation {

	IBean getEndBean();

	IAttribute getStartAttribute();
}
