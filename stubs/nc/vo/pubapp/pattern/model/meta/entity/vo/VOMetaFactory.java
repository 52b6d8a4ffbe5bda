/*
 * Stand-in for the host platform: the metadata of a value object, by entity name.
 */
package nc.vo.pubapp.pattern.model.meta.entity.vo;

import nc.vo.pub.IVOMeta;

public class VOMetaFactory {

	private static final VOMetaFactory INSTANCE = new VOMetaFactory();

	public static VOMetaFactory getInstance() {
		return INSTANCE;
	}

	public IVOMeta getVOMeta(String entityName) {
		return () -> entityName;
	}
}
