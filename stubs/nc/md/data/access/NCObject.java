/*
 * Stand-in for the host platform: a value object seen through its metadata bean. Beans here are
 * plain (one table, no children), so a bean has no associations.
 */
package nc.md.data.access;

import java.util.Collections;
import java.util.List;

import nc.md.common.AssociationKind;
import nc.md.model.IAssociation;
import nc.md.model.IAttribute;
import nc.md.model.IBean;
import nc.vo.pub.SuperVO;

public class NCObject {

	/** typeType of a plain entity bean. */
	public static final int ENTITY = 201;

	private final SuperVO vo;

	private NCObject(SuperVO vo) {
		this.vo = vo;
	}

	public static NCObject newInstance(Object vo) {
		return new NCObject((SuperVO) vo);
	}

	public SuperVO getContainmentObject() {
		return vo;
	}

	public IBean getRelatedBean() {
		return new IBean() {
			@Override
			public List<IAssociation> getAssociationsByKind(AssociationKind kind, int direction) {
				return Collections.emptyList();
			}

			@Override
			public int getTypeType() {
				return ENTITY;
			}
		};
	}

	public Object getAttributeValue(IAttribute attribute) {
		return vo.getAttributeValue(attribute.getName());
	}

	public void setAttributeValue(IAttribute attribute, Object value) {
		vo.setAttributeValue(attribute.getName(), value);
	}

	public int getVOStatus() {
		return vo.getStatus();
	}

	public void setVOStatus(int status) {
		vo.setStatus(status);
	}
}
