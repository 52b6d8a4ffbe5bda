/*
 * Stand-in for the host platform: a metadata bean.
 */
package nc.md.model;

import java.util.List;

import nc.md.common.AssociationKind;

public interface IBean {

	List<IAssociation> getAssociationsByKind(AssociationKind kind, int direction);

	int getTypeType();
}
