/*
 * Base for tree nodes, holding a children list that stays null until setChildren is called.
 */
package nc.ws.opm.pub.common.ref;

import java.util.List;

/**
 * 树形节点，带下级节点列表
 */
public abstract class AbstractTreeView {

	private List<AbstractTreeView> children;

	public List<AbstractTreeView> getChildren() {
		return children;
	}

	public void setChildren(List<AbstractTreeView> children) {
		this.children = children;
	}
}
