/*
 * Wraps the metadata persistence service, BaseDAO and a query service into helpers that load, save
 * and delete value objects. Each value object is either a single SuperVO or an aggregate whose
 * parent VO is the main record. The query helpers turn returned collections into typed arrays, and
 * they unwrap an aggregate to its parent VO when it doesn't match the requested class. save sorts
 * objects by their main VO's status and routes them to insert, update or delete. insert and update
 * validate through BusiValidateUtils, persist the objects, read ts back from the table, and then
 * reset statuses with filterDeleteWithUnchanged.
 */
package nc.opm.framework.commons;

import java.lang.reflect.Array;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import nc.bs.dao.BaseDAO;
import nc.bs.framework.common.NCLocator;
import nc.itf.uap.IUAPQueryBS;
import nc.jdbc.framework.processor.ColumnListProcessor;
import nc.jdbc.framework.processor.ResultSetProcessor;
import nc.md.common.AssociationKind;
import nc.md.data.access.NCObject;
import nc.md.model.IAssociation;
import nc.md.model.IAttribute;
import nc.md.model.IBean;
import nc.md.persist.framework.IMDPersistenceService;
import nc.md.persist.framework.MDPersistenceService;
import nc.uap.utils.InSQLCreator;
import nc.vo.pub.AggregatedValueObject;
import nc.vo.pub.BusinessException;
import nc.vo.pub.SuperVO;
import nc.vo.pub.lang.UFDateTime;

import fendetor.commons.lang.ArrayUtils;
import fendetor.commons.lang.StringUtils;

public class DaoUtils {

	/**
	 * Created on first use by getBaseDAO and reused by this instance afterwards; insert and update
	 * build their own BaseDAO instead.
	 */
	private BaseDAO baseDAO;

	public BaseDAO getBaseDAO() {
		if (baseDAO == null) {
			baseDAO = new BaseDAO();
		}
		return baseDAO;
	}

	/**
	 * Maps each argument through the single-object overload, so one unsupported element aborts the
	 * whole call with IllegalArgumentException.
	 */
	public SuperVO[] getMainVO(Object... vos) {
		return Arrays.stream(vos).map(this::getMainVO).toArray(SuperVO[]::new);
	}

	/**
	 * Returns a SuperVO as is and an aggregate's parent VO; null also throws, because instanceof
	 * is false for null.
	 */
	public SuperVO getMainVO(Object vo) {
		SuperVO parentVO = null;
		if (vo instanceof SuperVO) {
			parentVO = (SuperVO) vo;
		} else if (vo instanceof AggregatedValueObject) {
			parentVO = (SuperVO) ((AggregatedValueObject) vo).getParentVO();
		} else {
			throw new IllegalArgumentException("vo type illegal ,must be supervo or aggvo!");
		}
		return parentVO;
	}

	public <T> T[] listByPk(Class<T> clazz, String[] pks) throws BusinessException {
		return listByPk(clazz, pks, false);
	}

	/**
	 * Returns null, not an empty array, when the service yields no collection or an empty one.
	 * Null entries are dropped, so the array can be shorter than the collection.
	 */
	public <T> T[] listByPk(Class<T> clazz, String[] pks, boolean blazyLoad)
			throws BusinessException {
		Collection<T> collection = MDPersistenceService.lookupPersistenceQueryService()
				.queryBillOfVOByPKs(clazz, pks, blazyLoad);

		if (collection != null && collection.size() > 0) {
			List<T> res = collection.stream().filter(v -> (v != null))
					.collect(Collectors.toList());
			return res.toArray((T[]) Array.newInstance(clazz, res.size()));
		} else {
			return null;
		}
	}

	/**
	 * Unlike listByPk, this returns an empty array when nothing comes back. Each non-null value is
	 * kept if it is an instance of clazz, or replaced by its parent VO if it is an aggregate. A
	 * value that is neither leaves a null in its slot.
	 */
	public <T> T[] listByPksWithOrder(Class<T> clazz, String[] pks, boolean blazyLoad)
			throws BusinessException {
		Object[] values = MDPersistenceService.lookupPersistenceQueryService()
				.queryBillOfVOByPKsWithOrder(clazz, pks, blazyLoad);
		if (values != null && values.length > 0) {
			values = Arrays.stream(values).filter(v -> v != null)
					.toArray(length -> new Object[length]);
			T[] returnResults = (T[]) Array.newInstance(clazz, values.length);
			for (int i = 0; i < values.length; i++) {
				Object val = values[i];
				if (clazz.isAssignableFrom(val.getClass())) {
					returnResults[i] = (T) val;
				} else if (val instanceof AggregatedValueObject) {
					AggregatedValueObject bval = (AggregatedValueObject) val;
					returnResults[i] = (T) bval.getParentVO();
				}
			}
			return returnResults;
		} else {
			return (T[]) Array.newInstance(clazz, 0);
		}
	}

	public <T> T[] listByCondition(Class<T> clazz, String condition) throws BusinessException {
		return listByCondition(clazz, condition, false);
	}

	/**
	 * Reads through BaseDAO.retrieveByClause instead of the metadata service. A null or empty
	 * result becomes an empty array, and the rest go through the same instance-or-parent-VO
	 * conversion as listByPksWithOrder.
	 */
	public <T> T[] listByConditionWithBaseDAO(Class<T> clazz, String condition)
			throws BusinessException {
		Collection<T> collection = (Collection<T>) getBaseDAO()
				.retrieveByClause(clazz, condition);
		if ((collection == null) || (collection.size() == 0)) {
			return (T[]) Array.newInstance(clazz, 0);
		}

		Object[] results = collection.toArray(new Object[0]);
		T[] returnResults = (T[]) Array.newInstance(clazz, collection.size());
		for (int i = 0; i < results.length; i++) {
			Object val = results[i];
			if (clazz.isAssignableFrom(val.getClass())) {
				returnResults[i] = (T) val;
			} else if (val instanceof AggregatedValueObject) {
				AggregatedValueObject bval = (AggregatedValueObject) val;
				returnResults[i] = (T) bval.getParentVO();
			}
		}
		return returnResults;
	}

	/**
	 * ignoreDrEquals1, blazyLoad and orderPath go straight to queryBillOfVOByCondWithOrder. An
	 * empty collection gives an empty array, and other results are converted element by element as
	 * in listByPksWithOrder.
	 */
	public <T> T[] listByCondition(Class<T> clazz, String condition, boolean ignoreDrEquals1,
			boolean blazyLoad, String... orderPath) throws BusinessException {
		Collection<T> collection = MDPersistenceService.lookupPersistenceQueryService()
				.queryBillOfVOByCondWithOrder(clazz, condition, ignoreDrEquals1, blazyLoad,
						orderPath);
		if (collection.size() == 0) {
			return (T[]) Array.newInstance(clazz, 0);
		}
		Object[] results = collection.toArray(new Object[0]);
		T[] returnResults = (T[]) Array.newInstance(clazz, collection.size());
		for (int i = 0; i < results.length; i++) {
			Object val = results[i];
			if (clazz.isAssignableFrom(val.getClass())) {
				returnResults[i] = (T) val;
			} else if (val instanceof AggregatedValueObject) {
				AggregatedValueObject bval = (AggregatedValueObject) val;
				returnResults[i] = (T) bval.getParentVO();
			}
		}
		return returnResults;
	}

	/**
	 * Selects keys from opm_logmanager rows whose dr is 0 or null and whose API_URL is set. A
	 * non-empty condition is appended after "and", so it must be a bare SQL predicate; for
	 * example, "x = 1" produces "... API_URL IS NOT NULL and x = 1".
	 */
	public String[] listPksByCondition(Class className, String condition) throws BusinessException {
		IUAPQueryBS service = NCLocator.getInstance().lookup(IUAPQueryBS.class);
		String sql = "select pk_logmanager from opm_logmanager where isnull(dr, 0) = 0 and API_URL IS NOT NULL";
		if(StringUtils.isNotEmpty(condition)) {
			sql += " and " + condition;
		}
		// The processor's collection of selected values is copied into a String array, and a null
		// result is returned as null.
		Object objs = service.executeQuery(sql,new ColumnListProcessor());
		if(objs == null) {
			return null;
		}
		return (String[]) ((Collection)objs).toArray(new String[((Collection)objs).size()]);
	}

	/**
	 * Fixes ignoreDrEquals1 to false and keeps the ordered query.
	 */
	public <T> T[] listByCondition(Class<T> clazz, String condition, boolean blazyLoad,
			String... orderPath) throws BusinessException {
		return listByCondition(clazz, condition, false, blazyLoad, orderPath);
	}

	/**
	 * Uses the unordered queryBillOfVOByCond, with the same empty-array and conversion handling as
	 * the ordered overload.
	 */
	public <T> T[] listByCondition(Class<T> clazz, String condition, boolean blazyLoad)
			throws BusinessException {
		Collection<T> collection = MDPersistenceService.lookupPersistenceQueryService()
				.queryBillOfVOByCond(clazz, condition, blazyLoad);
		if (collection.size() == 0) {
			return (T[]) Array.newInstance(clazz, 0);
		}
		Object[] results = collection.toArray(new Object[0]);
		T[] returnResults = (T[]) Array.newInstance(clazz, collection.size());
		for (int i = 0; i < results.length; i++) {
			Object val = results[i];
			if (clazz.isAssignableFrom(val.getClass())) {
				returnResults[i] = (T) val;
			} else if (val instanceof AggregatedValueObject) {
				AggregatedValueObject bval = (AggregatedValueObject) val;
				returnResults[i] = (T) bval.getParentVO();
			}
		}
		return returnResults;
	}

	public <T> T findByPk(Class<T> clazz, String pk) throws BusinessException {
		return findByPk(clazz, pk, false);
	}

	/**
	 * Queries one key through listByPk and returns its first element, or null when nothing was
	 * found.
	 */
	public <T> T findByPk(Class<T> clazz, String pk, boolean blazyLoad) throws BusinessException {
		T[] results = listByPk(clazz, new String[] { pk }, blazyLoad);
		if ((results == null) || (results.length == 0)) {
			return null;
		}
		return results[0];
	}

	/**
	 * Splits vos by their main VO's status: 2 goes to insert, 1 to update and 3 to delete, and any
	 * other status is skipped. Inserted objects come first in the result, then updated ones;
	 * deleted and skipped objects are left out. For example, statuses [2, 1, 0, 3] return the
	 * first two objects. Null or empty input comes back unchanged.
	 */
	public <T> T[] save(T[] vos, boolean readDelete) throws BusinessException {
		List<T> insertDatas = new ArrayList<>();
		List<T> updateDatas = new ArrayList<>();
		List<T> deleteDatas = new ArrayList<>();
		List<T> resultDatas = new ArrayList<>();
		if (ArrayUtils.isEmpty(vos)) {
			return vos;
		}
		// All result arrays are typed by the first element's runtime class, so every element is
		// expected to share that class.
		Class<?> voClass = vos[0].getClass();
		Arrays.stream(vos).forEach(v -> {
			final int status = this.getMainVO(v).getStatus();
			switch (status) {
			case 1:
				updateDatas.add(v);
				break;
			case 2:
				insertDatas.add(v);
				break;
			case 3:
				deleteDatas.add(v);
				break;
			}
		});
		if (!insertDatas.isEmpty()) {
			T[] datas = insert(insertDatas.toArray((T[]) Array.newInstance(voClass, 0)));
			resultDatas.addAll(Arrays.asList(datas));
		}
		if (!updateDatas.isEmpty()) {
			T[] datas = update(updateDatas.toArray((T[]) Array.newInstance(voClass, 0)));
			resultDatas.addAll(Arrays.asList(datas));
		}
		if (!deleteDatas.isEmpty()) {
			// readDelete decides between removing rows from the database and saving bills that
			// carry status 3; see delete.
			delete(deleteDatas.toArray((T[]) Array.newInstance(voClass, 0)), readDelete);
		}

		return resultDatas.toArray((T[]) Array.newInstance(voClass, 0));
	}

	/**
	 * Forces status 2 on each main VO and checks uniqueness before saving, so a duplicate stops
	 * the call before anything is written. The ts query takes its table and key field from the
	 * first VO, so at least one VO must be passed and all of them must map to that table.
	 */
	public <T> T[] insert(T... vos) throws BusinessException {
		SuperVO[] mainvos = getMainVO((Object[]) vos);
		for (int i = 0; i < mainvos.length; i++) {
			mainvos[i].setStatus(2);
		}
		BusiValidateUtils.insertValidateVO(mainvos);
		NCObject[] ncObjs = Arrays.stream(vos).map(vo -> {
			return NCObject.newInstance(vo);
		}).toArray(NCObject[]::new);
		// The returned keys select the rows whose ts is read back below.
		String[] pks = MDPersistenceService.lookupPersistenceService().saveBill(ncObjs);

		String sql = "select ts ," + mainvos[0].getPKFieldName() + " as pk from "
				+ mainvos[0].getTableName() + " where " + mainvos[0].getPKFieldName() + " in ("
				+ new InSQLCreator().getInSQL(pks) + ")";
		BaseDAO dao = new BaseDAO();

		Map<String, UFDateTime> tsMap = (Map<String, UFDateTime>) dao
				.executeQuery(sql, new ResultSetProcessor() {

					@Override
					public Object handleResultSet(ResultSet rs) throws SQLException {
						Map<String, UFDateTime> tsMap = new HashMap<>();
						while (rs.next()) {
							tsMap.put(rs.getString("pk"), new UFDateTime(rs.getString("ts")));
						}
						return tsMap;
					}
				});
		// Writes each row's stored ts onto its main VO, matched by primary key, so the returned
		// objects carry the current timestamp. A key missing from the query result leaves ts null.
		for (int i = 0; i < vos.length; i++) {
			SuperVO newmainvo = getMainVO(vos[i]);
			newmainvo.setAttributeValue("ts", tsMap.get(newmainvo.getPrimaryKey()));
		}

		// Drops status-3 children from the saved NCObjects and resets their statuses to 0.
		filterDeleteWithUnchanged(ncObjs);

		return vos;
	}

	/**
	 * Null or empty input returns as is. Each main VO is set to status 1, and validateTs runs
	 * before the uniqueness check and before saving, so either failure stops the call before
	 * anything is written.
	 */
	public <T> T[] update(T... vos) throws BusinessException {
		if (vos == null || vos.length == 0) {
			return vos;
		}
		SuperVO[] mainvos = getMainVO((Object[]) vos);
		for (int i = 0; i < mainvos.length; i++) {
			mainvos[i].setStatus(1);
		}
		BusiValidateUtils.validateTs(mainvos);
		BusiValidateUtils.updateValidateVO(mainvos);
		NCObject[] ncObjs = Arrays.stream(vos).map(vo -> {
			return NCObject.newInstance(vo);
		}).toArray(NCObject[]::new);
		String[] pks = MDPersistenceService.lookupPersistenceService()
				.saveBillWithRealDelete(ncObjs);
		// Like insert, this reads ts back for the keys returned by the save and uses the first
		// VO's table and key field.
		String sql = "select ts ," + mainvos[0].getPKFieldName() + " as pk from "
				+ mainvos[0].getTableName() + " where " + mainvos[0].getPKFieldName() + " in ("
				+ new InSQLCreator().getInSQL(pks, true) + ")";
		BaseDAO dao = new BaseDAO();

		Map<String, UFDateTime> tsMap = (Map<String, UFDateTime>) dao
				.executeQuery(sql, new ResultSetProcessor() {

					@Override
					public Object handleResultSet(ResultSet rs) throws SQLException {
						Map<String, UFDateTime> tsMap = new HashMap<>();
						while (rs.next()) {
							tsMap.put(rs.getString("pk"), new UFDateTime(rs.getString("ts")));
						}
						return tsMap;
					}
				});
		for (int i = 0; i < vos.length; i++) {
			SuperVO newmainvo = getMainVO(vos[i]);
			newmainvo.setAttributeValue("ts", tsMap.get(newmainvo.getPrimaryKey()));
		}

		filterDeleteWithUnchanged(ncObjs);
		return vos;
	}

	/**
	 * Walks each NCObject's composite associations whose end bean has type 201. For each one, it
	 * replaces the child array with the children whose status is not 3, recurses into the
	 * remaining children, and writes the filtered array back. The object's own status is then set
	 * to 0, so the whole tree ends at status 0 without the removed children.
	 */
	private void filterDeleteWithUnchanged(NCObject[] ncObjs) {
		if (ArrayUtils.isEmpty(ncObjs)) {
			return;
		}
		for (int i = 0; i < ncObjs.length; i++) {
			NCObject ncObject = ncObjs[i];
			IBean bean = ncObject.getRelatedBean();
			List<IAssociation> associations = bean
					.getAssociationsByKind(AssociationKind.Composite, 2);
			associations
					.stream()
					.filter(association -> {
						return (association.getEndBean() != null && association.getEndBean()
								.getTypeType() == 201);
					})
					.forEach(
							association -> {
								IAttribute startAttribute = association.getStartAttribute();

								NCObject[] attributeValues = (NCObject[]) ncObject
										.getAttributeValue(startAttribute);

								// Null or empty child arrays are left untouched, and the recursion
								// would return at once for them anyway.
								if (ArrayUtils.isNotEmpty(attributeValues)) {

									attributeValues = Arrays.stream(attributeValues)
											.filter(attr -> (attr.getVOStatus() != 3))
											.toArray(NCObject[]::new);

									filterDeleteWithUnchanged(attributeValues);
									ncObject.setAttributeValue(startAttribute, attributeValues);
								}

							});

			// Runs after the children are handled, so a parent is reset even when it has no
			// matching composite children.
			ncObject.setVOStatus(0);
		}
	}

	/**
	 * Null or empty input does nothing. Reference checking runs on the main VOs before their
	 * status is set to 3, so a failed check stops the call before anything is persisted. When real
	 * is true, rows are removed through deleteBillFromDB; otherwise the bills are saved through
	 * saveBill with status 3.
	 */
	public <T> void delete(T[] vos, boolean real) throws BusinessException {
		if (ArrayUtils.isEmpty(vos)) {
			return;
		}
		SuperVO[] mainVO = getMainVO((Object[]) vos);
		BusiValidateUtils.deleteValidateVO(mainVO);
		Arrays.stream(mainVO).forEach(vo -> vo.setStatus(3));
		NCObject[] ncObjs = Arrays.stream(vos).map(vo -> {
			return NCObject.newInstance(vo);
		}).toArray(NCObject[]::new);
		if (real) {
			MDPersistenceService.lookupPersistenceService().deleteBillFromDB(ncObjs);
		} else {
			MDPersistenceService.lookupPersistenceService().saveBill(ncObjs);
		}
	}

	/**
	 * Gives subclasses the same persistence service that insert, update and delete look up
	 * directly.
	 */
	protected static IMDPersistenceService getMDService() {
		return MDPersistenceService.lookupPersistenceService();
	}
}
