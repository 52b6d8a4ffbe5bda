/*
 * Stand-in for the host platform: bill persistence for plain beans (one table, no children),
 * through BaseDAO on the current data source. Saving stamps ts with the current time.
 */
package nc.md.persist.framework;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import nc.bs.dao.BaseDAO;
import nc.jdbc.framework.processor.BeanListProcessor;
import nc.md.data.access.NCObject;
import nc.vo.pub.BusinessException;
import nc.vo.pub.SuperVO;
import nc.vo.pub.lang.UFDateTime;

public class MDPersistenceService implements IMDPersistenceService, IMDPersistenceQueryService {

	private static final MDPersistenceService INSTANCE = new MDPersistenceService();

	public static IMDPersistenceService lookupPersistenceService() {
		return INSTANCE;
	}

	public static IMDPersistenceQueryService lookupPersistenceQueryService() {
		return INSTANCE;
	}

	@Override
	public String[] saveBill(NCObject[] objects) throws BusinessException {
		return save(objects, false);
	}

	@Override
	public String[] saveBillWithRealDelete(NCObject[] objects) throws BusinessException {
		return save(objects, true);
	}

	@Override
	public void deleteBillFromDB(NCObject[] objects) throws BusinessException {
		for (NCObject obj : objects) {
			new BaseDAO().deleteVOArray(new SuperVO[] { obj.getContainmentObject() });
		}
	}

	private String[] save(NCObject[] objects, boolean realDelete) throws BusinessException {
		BaseDAO dao = new BaseDAO();
		List<String> pks = new ArrayList<String>();
		for (NCObject obj : objects) {
			SuperVO vo = obj.getContainmentObject();
			vo.setAttributeValue("ts", new UFDateTime());
			switch (obj.getVOStatus()) {
			case 2:
				if (vo.getAttributeValue("dr") == null) {
					vo.setAttributeValue("dr", 0);
				}
				dao.insertVOWithPK(vo);
				break;
			case 1:
				dao.updateVO(vo);
				break;
			case 3:
				if (realDelete) {
					dao.deleteVOArray(new SuperVO[] { vo });
				} else {
					vo.setAttributeValue("dr", 1);
					dao.updateVO(vo);
				}
				break;
			default:
				continue;
			}
			pks.add(vo.getPrimaryKey());
		}
		return pks.toArray(new String[0]);
	}

	@Override
	public <T> Collection<T> queryBillOfVOByPKs(Class<T> clazz, String[] pks, boolean lazyLoad) throws BusinessException {
		if (pks == null || pks.length == 0) {
			return Collections.emptyList();
		}
		SuperVO vo = newVO(clazz);
		StringBuilder in = new StringBuilder();
		for (int i = 0; i < pks.length; i++) {
			in.append(i == 0 ? "?" : ",?");
		}
		return query(clazz, "select * from " + vo.getTableName() + " where " + vo.getPKFieldName() + " in (" + in + ")", (Object[]) pks);
	}

	@Override
	public Object[] queryBillOfVOByPKsWithOrder(Class<?> clazz, String[] pks, boolean lazyLoad) throws BusinessException {
		Collection<?> rows = queryBillOfVOByPKs(clazz, pks, lazyLoad);
		Object[] ordered = new Object[pks == null ? 0 : pks.length];
		for (Object row : rows) {
			for (int i = 0; i < ordered.length; i++) {
				if (pks[i].equals(((SuperVO) row).getPrimaryKey())) {
					ordered[i] = row;
				}
			}
		}
		return ordered;
	}

	@Override
	public <T> Collection<T> queryBillOfVOByCond(Class<T> clazz, String condition, boolean lazyLoad) throws BusinessException {
		return queryBillOfVOByCondWithOrder(clazz, condition, false, lazyLoad, null);
	}

	@Override
	public <T> Collection<T> queryBillOfVOByCondWithOrder(Class<T> clazz, String condition, boolean ignoreDrEquals1,
			boolean lazyLoad, String[] orderPaths) throws BusinessException {
		StringBuilder sql = new StringBuilder("select * from ").append(newVO(clazz).getTableName()).append(" where 1=1");
		if (condition != null && !condition.trim().isEmpty()) {
			sql.append(" and (").append(condition).append(")");
		}
		if (!ignoreDrEquals1) {
			sql.append(" and isnull(dr, 0) = 0");
		}
		if (orderPaths != null && orderPaths.length > 0) {
			sql.append(" order by ").append(String.join(",", orderPaths));
		}
		return query(clazz, sql.toString());
	}

	@SuppressWarnings("unchecked")
	private static <T> List<T> query(Class<T> clazz, String sql, Object... params) throws BusinessException {
		return (List<T>) new BaseDAO().executeQuery(sql, new BeanListProcessor(clazz), params);
	}

	private static SuperVO newVO(Class<?> clazz) throws BusinessException {
		try {
			return (SuperVO) clazz.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new BusinessException(e.getMessage(), e);
		}
	}
}
