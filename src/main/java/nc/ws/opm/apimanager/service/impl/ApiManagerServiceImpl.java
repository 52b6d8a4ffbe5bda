/*
 * Manages API records in opm_apimanager through the base DAO from CommonUtils. Inserts are
 * validated (the module must exist and the code must be unused), get ts/dr defaults, and are
 * re-read by the new key; updates use ts as an optimistic lock. Key-list lookups open a JDBC
 * session, build an IN clause through SqlUtils with a millisecond tag, and drop a temp table for
 * large lists. Tree queries join opm_apimanager with dap_dapsystem into ApiDetailVO rows, which
 * constructTree links into module, component and leaf nodes by code. importApis validates every
 * row, inserts component records, then inserts leaves pointing at the new component keys.
 */
package nc.ws.opm.apimanager.service.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nc.bs.framework.common.InvocationInfoProxy;
import nc.bs.logging.Logger;
import nc.jdbc.framework.JdbcSession;
import nc.jdbc.framework.PersistenceManager;
import nc.jdbc.framework.exception.DbException;
import nc.jdbc.framework.processor.BeanListProcessor;
import nc.vo.pub.BusinessException;
import nc.vo.pub.lang.UFBoolean;
import nc.vo.pub.lang.UFDateTime;
import nc.vo.sm.funcreg.ModuleVO;
import nc.ws.opm.apimanager.service.IApiManagerService;
import nc.ws.opm.apimanager.vo.ApiDetailVO;
import nc.ws.opm.apimanager.vo.ApiDto;
import nc.ws.opm.apimanager.vo.ApiTree;
import nc.ws.opm.apimanager.vo.ApiVO;
import nc.ws.opm.pub.common.ref.AbstractTreeView;
import nc.ws.opm.pub.utils.CommonUtils;
import nc.ws.opm.pub.utils.SqlUtils;

import fendetor.commons.collections.CollectionUtils;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * api接口管理实现
 *
 */
public class ApiManagerServiceImpl implements IApiManagerService {

    /**
     * Combined with the millisecond tag to name the temp table that large key-list queries drop
     * after use.
     */
    public static final String ID_TEMP_TABLE_PREFIX = "TEMP_OPM_";
	// 主键数达到此数量时,查询后需删除临时表
	private static final int SQL_IN_LIST_LIMIT = 500;



	/*
	 * (non-Javadoc)
	 * 
	 * @see nc.ws.opm.apimanager.service.IApiManagerService#insertApi(nc.ws.opm.
	 * apimanager.vo.ApiVO)
	 */
	@Override
	public ApiVO insertApi(ApiVO apivo) throws BusinessException {
		// 首先进行校验，不能添加相同的接口编码
		validate(apivo);
		setDefaultValue(apivo);
		// The DAO returns the generated key; a blank key is treated as a failed save.
		String pk_api = CommonUtils.getBaseDao().insertVOWithPK(apivo);
		if (StringUtils.isBlank(pk_api)) {
			throw new BusinessException("保存失败");
		}
		// Re-reads the row so the caller gets the stored record with its key, rather than the
		// passed-in VO.
		return getApiVOByPk(pk_api);
	}

	/**
	 * Fills only missing values: ts becomes the current time and dr becomes 0; values already set
	 * are kept. A null VO is ignored.
	 */
	private void setDefaultValue(ApiVO apivo) {
		if (apivo == null) {
			return;
		}
		// ts及dr的默认值
		if (apivo.getTs() == null) {
			apivo.setTs(new UFDateTime(System.currentTimeMillis()));
		}
		if (apivo.getDr() == null) {
			apivo.setDr(0);
		}
	}

	/**
	 * Used by insertApi and importApis only. A null VO passes silently. Single quotes are doubled
	 * before the values go into the clause, and a blank code skips the duplicate check entirely.
	 */
	private void validate(ApiVO apivo) throws BusinessException {
		if (apivo == null) {
			return;
		}
		// 所属模块校验,必须是系统中存在的模块编码
		List<ModuleVO> modules = (List<ModuleVO>) CommonUtils.getBaseDao().retrieveByClause(ModuleVO.class,
				" moduleid = '" + StringUtils.replace(apivo.getModule_code(), "'", "''") + "'");
		if (modules == null || modules.size() == 0) {
			throw new BusinessException("所属模块编码不存在，请重新输入");
		}
		// 查询编码重复性
		String code = apivo.getCode();
		List<ApiVO> apivos = null;
		if (StringUtils.isNotBlank(code)) {
			apivos = (List<ApiVO>) CommonUtils.getBaseDao().retrieveByClause(ApiVO.class,
					" code = '" + StringUtils.replace(code, "'", "''") + "'");
		}
		if (apivos != null && apivos.size() > 0) {
			throw new BusinessException("编码已存在，请重新输入");
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see nc.ws.opm.apimanager.service.IApiManagerService#updateApi(nc.ws.opm.
	 * apimanager.vo.ApiVO)
	 */
	@Override
	public ApiVO updateApi(ApiVO apivo) throws BusinessException {
		String pk_api = apivo.getPk_api();
		UFDateTime newts = apivo.getTs();
		ApiVO oldvo = getApiVOByPk(pk_api);
		// Optimistic lock: fails if the record is gone, or if the caller's ts differs from the
		// stored one. Example: the client read ts T1, someone else saved T2, so T1 != T2 and the
		// update is rejected. A null incoming ts skips the comparison.
		if (oldvo == null || newts != null && !newts.equals(oldvo.getTs())) {
			throw new BusinessException("数据已被修改，请刷新");
		}
		// The fresh ts is set before updateVO, so the returned VO, which is the passed object and
		// not a re-read, carries it.
		apivo.setTs(new UFDateTime(System.currentTimeMillis()));
		int successCount = CommonUtils.getBaseDao().updateVO(apivo);
		if (successCount == 0) {
			throw new BusinessException("更新失败");
		}
		return apivo;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see nc.ws.opm.apimanager.service.IApiManagerService#deleteApi(java.lang.
	 * String)
	 */
	@Override
	public void deleteApi(String pk_api) throws BusinessException {
		if (StringUtils.isBlank(pk_api)) {
			throw new BusinessException("请选中需要删除的数据");
		}
		CommonUtils.getBaseDao().deleteByPK(ApiVO.class, pk_api);
	}

	@Override
	public List<ApiVO> getFkRef(String modulecode) throws BusinessException {
		StringBuffer sb = new StringBuffer();
		// Returns only component rows (isApiData 'N') of the given module.
		sb.append(" select * from opm_apimanager where isApiData = 'N' and module_code = '")
				.append(StringUtils.replace(modulecode, "'", "''"))
				.append("'");

		return (List<ApiVO>) CommonUtils.getBaseDao().executeQuery(sb.toString(),
				new BeanListProcessor(ApiVO.class));
	}

	@Override
	public ApiVO getApiVOByPk(String pk_api) throws BusinessException {
		if (StringUtils.isBlank(pk_api)) {
			return null;
		}
		return (ApiVO) CommonUtils.getBaseDao().retrieveByPK(ApiVO.class, pk_api);
	}

	@Override
	public List<ApiVO> getApiVOByPks(String... pk_api) throws BusinessException {
		// Empty input yields null, not an empty list.
		if (ArrayUtils.isEmpty(pk_api)) {
			return null;
		}
		List<ApiVO> list = null;
		PersistenceManager manager = null;
		JdbcSession session = null;
		try {
			// Runs against the current user's data source, with a transaction opened on the
			// session.
			String dsName = InvocationInfoProxy.getInstance().getUserDataSource();
			manager = PersistenceManager.getInstance(dsName);
			session = manager.getJdbcSession();
			session.createTransaction();
			// The same tag is passed to getInSql and to dropTempTable, so both refer to the table
			// TEMP_OPM_ plus this tag.
			String tempPrefix = String.valueOf(System.currentTimeMillis());
			String condition = " pk_api in " + SqlUtils.getInSql(pk_api,tempPrefix,session);

			list = (List<ApiVO>) manager.retrieveByClause(ApiVO.class,condition);
			// The drop happens only when the key count reaches 500; smaller lists skip it.
			if(pk_api.length >= SQL_IN_LIST_LIMIT){
				SqlUtils.dropTempTable(ID_TEMP_TABLE_PREFIX+tempPrefix, session);
			}
		}
		catch (DbException e) {
			Logger.error("查询api删除临时表错误::" + e.getMessage(), e);
			throw new BusinessException("查询api删除临时表错误，请检查",e);
		} finally {
			// closeAll sits in finally, so the session is released on success and on DbException
			// alike.
			if (session != null) {
				session.closeAll();
			}
		}
		return list;
	}
	@Override
	public List<ApiVO> getAllApiVO() throws BusinessException {
		return (List<ApiVO>) CommonUtils.getBaseDao().retrieveAll(ApiVO.class);
	}

	@Override
	public List<ApiVO> getAllLeafApiVO() throws BusinessException {
		String condition = " isapidata = 'Y'";
		return (List<ApiVO>) CommonUtils.getBaseDao().retrieveByClause(ApiVO.class,condition);
	}

	@Override
	public ApiVO getApiByUrl(String api_url) throws BusinessException {
		List<ApiVO> apiList = (List<ApiVO>) CommonUtils.getBaseDao().retrieveByClause(ApiVO.class,
				" apiURI = '" + StringUtils.replace(api_url, "'", "''") + "'");
		// Throws when no row has this URI; when several match, the first one returned wins.
		if (CollectionUtils.isEmpty(apiList)) {
			throw new BusinessException("接口路径【" + api_url + "】不存在");
		}

		return apiList.get(0);
	}

	@Override
	public List<ApiTree> getApiTree() throws BusinessException {

		return getApiTree(null);
	}

	
	/**
	 * The condition is applied inside subquery c, which joins each API row to its module in
	 * dap_dapsystem. A blank condition becomes where 1=1, text starting with lowercase where is
	 * appended as-is, and anything else is prefixed with where. The outer joins add the parent's
	 * code (d) and the domain code and name from the module's parentcode (e).
	 */
	private List<ApiTree> getApiTree(String condition) throws BusinessException {
		StringBuffer sb = new StringBuffer();
		sb.append(" select ");
		sb.append(
				" c.pk_api, d.code AS parent_code,c.code,c.name,c.isApiData,c.module_id,c.module_code,c.module_name,c.domain_id,e.systypecode as domain_code,e.systypename as domain_name ");
		sb.append(" from ");
		sb.append(" ( ");
		sb.append(
				" SELECT a.pk_api, a.fk_parent, a.code,a.name,a.isApiData,a.module_code as module_id,b.parentcode as domain_id,b.systypecode as module_code, b.SYSTYPENAME AS module_name FROM ");
		sb.append(" opm_apimanager a ");
		sb.append(" LEFT JOIN ").append(" dap_dapsystem b ");
		sb.append(" ON ").append(" a.module_code = b.moduleid ");
		if (StringUtils.isBlank(condition)) {
			sb.append(" where 1=1 ");
		} else if (condition.trim().startsWith("where")) {
			sb.append(condition);
		} else {
			sb.append(" where ").append(condition);
		}
		sb.append(" ) c");
		sb.append(" LEFT JOIN opm_apimanager d ON c.fk_parent = d.pk_api ");
		sb.append(" LEFT JOIN dap_dapsystem e ON c.domain_id = e.moduleid ");
		List<ApiDetailVO> advoList = (List<ApiDetailVO>) CommonUtils.getBaseDao().executeQuery(sb.toString(),
				new BeanListProcessor(ApiDetailVO.class));
		// constructTree returns null when the query finds no rows.
		return constructTree(advoList.toArray(new ApiDetailVO[0]));
	}
	
	@Override
	public List<ApiTree> getApiTreeByPk_api(String... pk_apis) throws BusinessException {
		if (ArrayUtils.isEmpty(pk_apis)) {
			return null;
		}
		List<ApiTree> apiTree = null;
		PersistenceManager manager = null;
		JdbcSession session = null;
		try {
			// Uses the default PersistenceManager instance and opens no transaction, unlike
			// getApiVOByPks.
			manager = PersistenceManager.getInstance();
			session = manager.getJdbcSession();
			String tempPrefix = String.valueOf(System.currentTimeMillis());
			// Starts with where, so getApiTree appends it unchanged.
			String condition = " where pk_api in " + SqlUtils.getInSql(pk_apis,tempPrefix,session);
			apiTree = getApiTree(condition);
			if(pk_apis.length >= SQL_IN_LIST_LIMIT){
				SqlUtils.dropTempTable(ID_TEMP_TABLE_PREFIX+tempPrefix, session);
			}
		}
		catch (DbException e) {
			Logger.error(e.getMessage(),e);
			throw new BusinessException(e.getMessage(), e);
		} finally {
			if (session != null) {
				session.closeAll();
			}
		}
		return apiTree;
	
	}
	

	/**
	 * Builds one map holding three kinds of nodes: modules keyed by module_id, components keyed by
	 * code, and leaves keyed by code. Because all share one map, a later row with an equal key
	 * replaces the earlier node. Module nodes get parentCode ~ and become the roots.
	 */
	private List<ApiTree> constructTree(ApiDetailVO[] advos) throws BusinessException {
		if (advos == null || advos.length == 0) {
			return null;
		}
		List<ApiTree> treeList = new ArrayList<ApiTree>();
		Map<String, ApiTree> treeMap = new HashMap<String, ApiTree>();
		List<String> moduleList = new ArrayList<String>();// 存储不重复的模块主键列表
		List<String> componentList = new ArrayList<String>();// 存储不重复的组件主键列表
		String code;
		String module_id;
		UFBoolean isApiData;
		for (ApiDetailVO advo : advos) {
			code = advo.getCode();
			module_id = advo.getModule_id();
			isApiData = advo.getIsApiData();
			// 处理模块
			if (!moduleList.contains(module_id)) {
				ApiTree node = new ApiTree();
				node.setPk_api(module_id);
				node.setCode(module_id);
				node.setName(advo.getModule_name());
				node.setModule_code(advo.getModule_code());
				node.setDomain_id(advo.getDomain_id());
				node.setDomain_code(advo.getDomain_code());
				node.setDomain_name(advo.getDomain_name());
				node.setParentCode("~");
				treeMap.put(module_id, node);
				moduleList.add(module_id);
			}
			// 处理组件
			if (UFBoolean.FALSE.equals(isApiData)) {
				if (!componentList.contains(code)) {
					ApiTree node = new ApiTree();
					node.setPk_api(advo.getPk_api());
					node.setCode(code);
					node.setName(advo.getName());
					node.setModule_code(advo.getModule_code());
					node.setDomain_id(advo.getDomain_id());
					node.setDomain_code(advo.getDomain_code());
					node.setDomain_name(advo.getDomain_name());
					// A component hangs under its module id, not under its parent_code.
					node.setParentCode(module_id);
					treeMap.put(code, node);
					componentList.add(advo.getCode());
				}
			}
			// 处理子接口
			else {
				// Leaves are not deduplicated; a repeated code overwrites the earlier leaf in the
				// map.
				ApiTree leafNode = new ApiTree();
				leafNode.setPk_api(advo.getPk_api());
				leafNode.setCode(code);
				leafNode.setName(advo.getName());
				leafNode.setModule_code(advo.getModule_code());
				leafNode.setDomain_id(advo.getDomain_id());
				leafNode.setDomain_code(advo.getDomain_code());
				leafNode.setDomain_name(advo.getDomain_name());
				leafNode.setParentCode(advo.getParent_code());
				treeMap.put(advo.getCode(), leafNode);
			}
		}
		// Links each node to its parent when the parent key is present, re-sorting that parent's
		// children by code after every add. A node whose parent is absent is dropped. Example:
		// getApiTreeByPk_api given only leaf keys returns no component rows, so those leaves
		// attach nowhere and only their module roots remain.
		Set<String> keySet = treeMap.keySet();
		for (Map.Entry<String, ApiTree> entry : treeMap.entrySet()) {
			if (keySet.contains(entry.getValue().getParentCode())) {
				if (treeMap.get(entry.getValue().getParentCode()).getChildren() == null) {
					List<AbstractTreeView> list = new ArrayList<AbstractTreeView>();
					treeMap.get(entry.getValue().getParentCode()).setChildren(list);
				}
				treeMap.get(entry.getValue().getParentCode()).getChildren().add(entry.getValue());
				Collections.sort(treeMap.get(entry.getValue().getParentCode()).getChildren(),
						new Comparator<AbstractTreeView>() {

							@Override
							public int compare(AbstractTreeView o1, AbstractTreeView o2) {
								return ((ApiTree) o1).getCode().compareTo(((ApiTree) o2).getCode());
							}
						});
			}
		}
		// Only nodes marked ~, which are the module nodes, become top-level entries.
		for (Map.Entry<String, ApiTree> entry : treeMap.entrySet()) {
			if ("~".equals(entry.getValue().getParentCode())) {
				treeList.add(entry.getValue());
			}
		}
		 Collections.sort(treeList, new Comparator<ApiTree>() {

         @Override
         public int compare(ApiTree o1, ApiTree o2) {
             return o1.getCode().compareTo(o2.getCode());
         }
     });
		return treeList;
	}

	@Override
	public List<String> getAllPksByLeafPks(String... pk_apis) throws BusinessException {
		// Empty input throws here, while the other key-list methods return null.
		if (ArrayUtils.isEmpty(pk_apis)) {
			throw new BusinessException("叶子节点的pk为null");
		}
		List<ApiVO> apilist = getApiVOByPks(pk_apis);
		List<String> fklist = new ArrayList<String>();
		// Collects distinct parent keys, skipping blank and ~, then appends every given key.
		// Example: leaves L1 and L2 both under C1 give [C1, L1, L2].
		for (ApiVO api : apilist) {
			String fk_parent = api.getFk_parent();
			if (StringUtils.isNotBlank(fk_parent) && !"~".equals(fk_parent)) {
				if (!fklist.contains(fk_parent)) {
					fklist.add(fk_parent);
				}
			}
		}
		fklist.addAll(Arrays.asList(pk_apis));
		return fklist;
	}

	@Override
	public List<ApiVO> getAllLeafApi() throws BusinessException {
		// SQL inequality also excludes rows whose fk_parent is NULL.
		String condition = " fk_parent != '~' ";
		return getApisByCondition(condition);
	}

	@Override
	public List<ApiVO> getApisByCondition(String condition) throws BusinessException {
		// The condition is a raw SQL fragment; blank means all rows.
		if (StringUtils.isBlank(condition)) {
			condition = " 1=1 ";
		}
		return (List<ApiVO>) CommonUtils.getBaseDao().retrieveByClause(ApiVO.class, condition);
	}

	@Override
	public String[] importApis(List<ApiDto> list) throws BusinessException {
		// Null or empty input returns null without touching the database.
		if (list == null || list.size() == 0) {
			return null;
		}
		List<String> fcodes = new ArrayList<String>();
		List<ApiVO> fvos = new ArrayList<ApiVO>();
		for (ApiDto dto : list) {
			// 与单条新增相同的校验（模块存在、编码不重复），在写入任何一条之前
			ApiVO leafcheck = new ApiVO();
			leafcheck.setCode(dto.getCode());
			leafcheck.setModule_code(dto.getModule_code());
			validate(leafcheck);
			String fcode = dto.getEntity_code();
			// One component per distinct entity_code; the first row's name and module are used.
			if (!fcodes.contains(fcode)) {
				ApiVO fvo = new ApiVO();
				fvo.setCode(dto.getEntity_code());
				fvo.setName(dto.getEntity_name());
				fvo.setModule_code(dto.getModule_code());
				fvo.setIsApiData(UFBoolean.FALSE);
				fvo.setDr(0);
				// An entity_code that already exists in the table makes the whole import fail.
				validate(fvo);
				fvos.add(fvo);
				fcodes.add(fcode);
			}
		}
		if (fvos == null || fvos.size() == 0) {
			return null;
		}
		// Components go in first and are re-read by their new keys, so leaves can look up the
		// parent key by code.
		String[] fpks = CommonUtils.getBaseDao().insertVOList(fvos);
		List<ApiVO> fresults = getApiVOByPks(fpks);
		List<String> leafcodes = new ArrayList<String>();
		List<ApiVO> leafvos = new ArrayList<ApiVO>();
		for (ApiDto dto : list) {
			String leafcode = dto.getCode();
			// Duplicate leaf codes in the input keep only the first row.
			if (!leafcodes.contains(leafcode)) {
				ApiVO leafvo = new ApiVO();
				leafvo.setCode(dto.getCode());
				leafvo.setName(dto.getName());
				leafvo.setModule_code(dto.getModule_code());
				leafvo.setIsApiData(UFBoolean.TRUE);
				leafvo.setApiURI(dto.getApiURI());
				leafvo.setDocPath(dto.getDocPath());
				leafvo.setDr(0);
				// Matches the row's entity_code against the inserted components to set fk_parent;
				// component codes are unique, so at most one matches.
				for (ApiVO vo : fresults) {
					if (dto.getEntity_code().equals(vo.getCode())) {
						leafvo.setFk_parent(vo.getPk_api());
					}
				}
				leafcodes.add(leafcode);
				leafvos.add(leafvo);
			}
		}
		String[] leafpks = CommonUtils.getBaseDao().insertVOList(leafvos);
		// Component keys come first, then leaf keys. Example: 2 components and 3 leaves give
		// length 5, with the leaves at indexes 2 to 4.
		String[] result = new String[fpks.length + leafpks.length];
		System.arraycopy(fpks, 0, result, 0, fpks.length);
		System.arraycopy(leafpks, 0, result, fpks.length, leafpks.length);
		return result;
	}
}
