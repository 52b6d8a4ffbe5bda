/*
 * Stand-in for the host platform: queries bills by primary key or condition.
 */
package nc.md.persist.framework;

import java.util.Collection;

import nc.vo.pub.BusinessException;

public interface IMDPersistenceQueryService {

	<T> Collection<T> queryBillOfVOByPKs(Class<T> clazz, String[] pks, boolean lazyLoad) throws BusinessException;

	/** In the order of the pks; a pk without a row gives null. */
	Object[] queryBillOfVOByPKsWithOrder(Class<?> clazz, String[] pks, boolean lazyLoad) throws BusinessException;

	<T> Collection<T> queryBillOfVOByCond(Class<T> clazz, String condition, boolean lazyLoad) throws BusinessException;

	/** Rows marked dr=1 are left out unless ignoreDrEquals1 is true. */
	<T> Collection<T> queryBillOfVOByCondWithOrder(Class<T> clazz, String condition, boolean ignoreDrEquals1,
			boolean lazyLoad, String[] orderPaths) throws BusinessException;
}
