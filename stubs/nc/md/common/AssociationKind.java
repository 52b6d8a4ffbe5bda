/*
 * Stand-in for the host platform: the kinds of association between metadata beans.
 */
package nc.md.common;

public enum AssociationKind {
	Composite
}
