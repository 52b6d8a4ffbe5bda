/*
 * Manages third-party application records and their links to APIs, reading and writing both
 * through the base DAO from CommonUtils. New apps are checked by validate, given a generated
 * secret, key pair, timestamp and security level, inserted, and then read back by primary key.
 * Lookups by app id fall back to the code column. API relations are replaced by deleting and
 * reinserting RelateApiVO rows, and in cloud-native mode the app's field in a Redis authorization
 * hash is deleted. checkApiAuthority treats each stored URI as a regular expression that is
 * matched against the requested URI.
 */
package nc.ws.opm.thirdapp.service.impl;

import com.yonyou.cloud.ncc.NCCEnv;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import nc.bcmanage.bs.IBusiCenterManageService;
import nc.bcmanage.vo.BusiCenterVO;
import nc.bs.framework.common.NCLocator;
import nc.bs.framework.redis.Domains;
import nc.bs.framework.redis.ops.IRedisOps;
import nc.bs.framework.redis.util.RedisMgr;
import nc.vo.pub.BusinessException;
import nc.vo.pub.lang.UFDateTime;
import nc.vo.sm.UserVO;
import nc.ws.opm.apimanager.service.IApiManagerService;
import nc.ws.opm.apimanager.vo.ApiTree;
import nc.ws.opm.apimanager.vo.ApiVO;
import nc.ws.opm.pub.cache.OAuthCache;
import nc.ws.opm.pub.cache.RedisKey;
import nc.ws.opm.pub.utils.CommonUtils;
import nc.ws.opm.pub.utils.security.SecurityUtil;
import nc.ws.opm.pub.utils.security.cipher.key.KeyPairs;
import nc.ws.opm.thirdapp.service.IThirdAppService;
import nc.ws.opm.thirdapp.vo.RelateApiVO;
import nc.ws.opm.thirdapp.vo.ThirdAppVO;

import fendetor.commons.collections.CollectionUtils;

import org.apache.commons.lang3.StringUtils;

public class ThirdAppServiceImpl implements IThirdAppService{

	/**
	 * Filled on first use by getRedisOps and shared by every instance, since it is static; it is
	 * only used in the cloud-native branches of relateApi.
	 */
	public static IRedisOps REDISOPS = null;

	private static IRedisOps getRedisOps() {
		if (REDISOPS == null) {
			REDISOPS = RedisMgr.getRedisOps(Domains.RIA);
		}
		return REDISOPS;
	}

	/**
	 * 转义SQL字符串字面量中的单引号
	 */
	private static String escapeSql(String value) {
		// Doubles single quotes so a value can sit inside the quoted literals of the where clauses
		// built below; for example O'Neil becomes O''Neil. A null input stays null and is
		// concatenated as the text "null".
		return value == null ? null : value.replace("'", "''");
	}

	@Override
	public ThirdAppVO insertThirdApp(ThirdAppVO tavo)throws Exception {
		if(tavo==null) {
			throw new BusinessException("新增数据不能为空");
		}
		// Runs before the defaults are set, so a duplicate code or an unknown user is rejected
		// before any key pair is generated or any row is written.
		validate(tavo);
		setDefaultValue(tavo);
		// Returns the generated primary key; a blank result is treated as a failed save.
		String pk_thirdapp=CommonUtils.getBaseDao().insertVOWithPK(tavo);
		if(StringUtils.isBlank(pk_thirdapp)) {
			throw new BusinessException("保存失败");
		}
		// Reads the row back so the caller receives the stored state, including its primary key.
		return getThirdAppInfoByPk(pk_thirdapp);
	}

	/**
	 * 校验数据唯一性
	 * @throws Exception 
	 */
	private void validate(ThirdAppVO tavo) throws Exception {
		if (tavo==null) {
			return;
		}
		String code=tavo.getCode();
		List<ThirdAppVO> tavos=null;
		// A blank code skips the uniqueness query, so it passes this check.
		if(StringUtils.isNotBlank(code)) {
			tavos=(List<ThirdAppVO>) CommonUtils.getBaseDao().retrieveByClause(ThirdAppVO.class, " code = '"+escapeSql(code)+"'");
		}
		if(tavos!=null&&tavos.size()>0) {
			throw new BusinessException("编码已存在，请重新输入");
		}
		String user_code=tavo.getUser_code();
		if(StringUtils.isBlank(user_code)) {
			throw new BusinessException("NC用户编码不能为空");
		}
		UserVO uservo=CommonUtils.findUserByCode(user_code);
		if(uservo==null) {
			throw new BusinessException("用户不存在，请重新输入");
		}
	}

	/**
	 * 设置默认值
	 * @throws Exception 
	 */
	private void setDefaultValue(ThirdAppVO tavo) throws Exception {
		if(tavo==null) {
			return;
		}
		tavo.setTs(new UFDateTime(System.currentTimeMillis()));
		tavo.setDr(0);
		// A UUID without hyphens has 32 hex characters, and the first 20 of them become the app
		// secret.
		String uuid = UUID.randomUUID().toString().replaceAll("-", "");
		String secret = uuid.substring(0, 20);
		tavo.setApp_secret(secret);
		KeyPairs keypairs = SecurityUtil.getKeyPairs();
		tavo.setPublic_key(keypairs.getPublicKey());
		tavo.setPrivate_key(keypairs.getPrivateKey());
		// L4 is used only when the caller left the level blank; a level the caller supplied is
		// kept.
		if(StringUtils.isBlank(tavo.getSecurity_level())) {
			tavo.setSecurity_level("L4");
		}

		//新增第三方应用时设置数据源
		String dsName= (String) OAuthCache.get_logininfo("dataSource");
		tavo.setDataSourceName(dsName);
	}


	@Override
	public ThirdAppVO update(ThirdAppVO tavo)throws Exception {
		if(tavo==null) {
			throw new BusinessException("未选中修改的数据");
		}
		//校验
		String pk_thirdapp=tavo.getPk_thirdapp();
		// Optimistic locking: the timestamp the client sends must equal the stored one. A missing
		// record, a null timestamp or a mismatch all raise the same "modified" error.
		UFDateTime newts=tavo.getTs();
		ThirdAppVO oldvo=getThirdAppInfoByPk(pk_thirdapp);
		if(oldvo==null || newts==null || !(newts.equals(oldvo.getTs()))) {
			throw new BusinessException("数据已被修改，请刷新");
		}
		// Setting a new timestamp means a later update that still carries the old timestamp fails
		// the check above.
		tavo.setTs(new UFDateTime(System.currentTimeMillis()));
		// The stored private key is always kept, so update cannot replace it; the other fields,
		// including the public key and secret, are written as given.
		tavo.setPrivate_key(oldvo.getPrivate_key());
		int successCount = CommonUtils.getBaseDao().updateVO(tavo); 
		if (successCount==0) {
			throw new BusinessException("更新失败");
		}
		// Returns the argument with its new timestamp, not a fresh read from the database.
		return tavo;
	}

	@Override
	public void deleteByPk(String pk_thirdapp)throws Exception {
		// Only the app row is deleted; its RelateApiVO rows and any cache entry are left
		// untouched.
		CommonUtils.getBaseDao().deleteByPK(ThirdAppVO.class, pk_thirdapp); 

	}

	@Override
	public ThirdAppVO getThirdAppInfoByAppId(String app_id)throws Exception {
		if (StringUtils.isBlank(app_id)) {
			throw new BusinessException("appid参数缺失");
		}
		// Tries app_id first and then the code column with the same value, returning the first row
		// found or null if neither matches.
		List<ThirdAppVO> tavos=(List<ThirdAppVO>) CommonUtils.getBaseDao()
				.retrieveByClause(ThirdAppVO.class, " app_id = '"+escapeSql(app_id)+"'"); 
		if (tavos==null||tavos.size()==0) {
			tavos=(List<ThirdAppVO>) CommonUtils.getBaseDao()
					.retrieveByClause(ThirdAppVO.class, " code = '"+escapeSql(app_id)+"'"); 
			if (tavos==null||tavos.size()==0) {
				return null;
			}
		}
		return  tavos.get(0);
	}
	@Override
	public ThirdAppVO getThirdAppInfoByAppIdSecret(String app_id, String app_secret)throws Exception {
		if (StringUtils.isBlank(app_id) || StringUtils.isBlank(app_secret)) {
			throw new BusinessException("appid或app_secret参数缺失");
		}
		// Same fallback as above, but app_id or code must match together with the secret.
		List<ThirdAppVO> tavos=(List<ThirdAppVO>) CommonUtils.getBaseDao()
				.retrieveByClause(ThirdAppVO.class, " app_id = '"+escapeSql(app_id)+"' and app_secret = '"+escapeSql(app_secret)+"'"); 
		if (tavos==null||tavos.size()==0) {
			tavos=(List<ThirdAppVO>) CommonUtils.getBaseDao()
					.retrieveByClause(ThirdAppVO.class, " code = '"+escapeSql(app_id)+"' and app_secret = '"+escapeSql(app_secret)+"'");
			if (tavos==null||tavos.size()==0) {
				return null;
			}
		}
		return  tavos.get(0);
	}
	@Override
	public ThirdAppVO getThirdAppInfoByPk(String pk_thirdapp) throws Exception {
		// A blank key returns null instead of throwing; update relies on this to reject a record
		// with no key.
		if (StringUtils.isBlank(pk_thirdapp)) {
			return null;
		}
		return (ThirdAppVO) CommonUtils.getBaseDao().retrieveByPK(ThirdAppVO.class, pk_thirdapp);
	}
	@Override
	public List<ThirdAppVO> getAllThirdApp() throws Exception {
		List<ThirdAppVO> list=(List<ThirdAppVO>) CommonUtils.getBaseDao().retrieveAll(ThirdAppVO.class);
		// An empty table yields null, not an empty list.
		if (list==null || list.size()==0) {
			return null;
		}
		return list;
	}
	@Override
	public String[] relateApi(String pk_thirdapp, List<String> apilist) throws Exception {
		// An empty or null list only removes the existing relations (and, in cloud-native mode,
		// the app's cached authorization) and returns null.
		if (apilist==null || apilist.size()==0) {
			CommonUtils.getBaseDao().deleteByClause(RelateApiVO.class, " pk_thirdapp = '"+escapeSql(pk_thirdapp)+"'");
			if (NCCEnv.isCloudNative()) {
				getRedisOps().hDelete(RedisKey.getApiAuthorizeKey(), getThirdAppInfoByPk(pk_thirdapp).getApp_id());
			}
			return null;
		}
		// Replace semantics: all existing relations of the app are removed before the new set is
		// inserted.
		CommonUtils.getBaseDao().deleteByClause(RelateApiVO.class, " pk_thirdapp = '"+escapeSql(pk_thirdapp)+"'");
		ThirdAppVO appvo=getThirdAppInfoByPk(pk_thirdapp);
		List<ApiVO> apivos = getApiService().getApiVOByPks(apilist.toArray(new String[0]));
		// Indexes the fetched APIs by primary key, so a requested key with no ApiVO is skipped in
		// the loop below.
		Map<String,ApiVO> map=new HashMap<String,ApiVO>();
		for (ApiVO apivo : apivos) {
			map.put(apivo.getPk_api(), apivo);
		}
		List<RelateApiVO> newlist = new ArrayList<RelateApiVO>();
		for (String pk_api : apilist) {
			ApiVO apivo = map.get(pk_api);
			if(apivo==null) {
				continue;
			}
			RelateApiVO relateApiVO = new RelateApiVO();
			relateApiVO.setPk_api(pk_api);
			relateApiVO.setPk_thirdapp(pk_thirdapp);
			// A null API URI is stored as "~". As a pattern in checkApiAuthority, it only matches
			// the literal string "~".
			relateApiVO.setApiURI(apivo.getApiURI()==null?"~":apivo.getApiURI());
			// The app_id is copied into each relation so checkApiAuthority and
			// getRelationApiByAppid can query by app_id alone.
			relateApiVO.setApp_id(appvo.getApp_id());
			relateApiVO.setDr(0);
			relateApiVO.setTs(new UFDateTime(System.currentTimeMillis()));
			newlist.add(relateApiVO);
		}
		String[] pk_relateApis=CommonUtils.getBaseDao().insertVOArrayWithPK(newlist.toArray(new RelateApiVO[0]));
		// The cached authorization for the app is deleted only after the new rows are inserted.
		if (NCCEnv.isCloudNative()) {
			getRedisOps().hDelete(RedisKey.getApiAuthorizeKey(), appvo.getApp_id());
		}
		return pk_relateApis;
	}
	@Override
	public List<ApiTree> getRelatedApis(String pk_thirdapp) throws Exception {
		if (StringUtils.isBlank(pk_thirdapp)) {
			throw new BusinessException("请选中需要关联api的第三方应用");
		}
		List<String> apipks=getApiPksByThirdappPk(pk_thirdapp);
		if (apipks==null || apipks.size()==0) {
			return null;
		}
		// Expands the related leaf keys to include their ancestors, so the returned tree has the
		// parent nodes too.
		List<String> pks=getApiService().getAllPksByLeafPks(apipks.toArray(new String[0]));
		return getApiService().getApiTreeByPk_api(pks.toArray(new String[0]));
	}

	/**
	 * Returns an empty list, not null, when the app has no relations.
	 */
	private List<String> getApiPksByThirdappPk(String pk_thirdapp) throws Exception{
		List<RelateApiVO> ravos=(List<RelateApiVO>) CommonUtils.getBaseDao().retrieveByClause(RelateApiVO.class, " pk_thirdapp = '"+escapeSql(pk_thirdapp)+"'");
		List<String> apilist=new ArrayList<String>();
		for (RelateApiVO ravo : ravos) {
			String pk_api=ravo.getPk_api();
			apilist.add(pk_api);
		}
		return apilist;

	}
	@Override
	public List<ApiTree> getUnRelatedApis(String pk_thirdapp) throws Exception {
		if (StringUtils.isBlank(pk_thirdapp)) {
			throw new BusinessException("请选中需要关联api的第三方应用");
		}
		List<String> unRelatedPks=new ArrayList<String>();
		List<String> apipks=getApiPksByThirdappPk(pk_thirdapp);
		// Gathers every leaf API not already related to the app, skipping duplicates. Both
		// contains checks are linear scans over lists.
		List<ApiVO > apivos=getApiService().getAllLeafApi();
		for (ApiVO apivo : apivos) {
			String pk_api=apivo.getPk_api();
			if (!apipks.contains(pk_api)) {
				if (!unRelatedPks.contains(pk_api)) {
					unRelatedPks.add(pk_api);
				}
			}	
		}
		if (unRelatedPks==null || unRelatedPks.size()==0) {
			return null;
		}
		List<String> pks=getApiService().getAllPksByLeafPks(unRelatedPks.toArray(new String[0]));
		return getApiService().getApiTreeByPk_api(pks.toArray(new String[0]));
	} 

	@Override
	public void checkApiAuthority(String app_id, String apiURI)throws Exception{
		StringBuffer sb = new StringBuffer();
		sb.append(" app_id = '").append(escapeSql(app_id)).append("'");
		// Only relation rows with dr = 0 count.
		sb.append(" and dr = 0 ");
		List<RelateApiVO> relateApiVOs = (List<RelateApiVO>) CommonUtils.getBaseDao()
				.retrieveByClause(RelateApiVO.class, sb.toString());
		if (relateApiVOs==null || relateApiVOs.size()==0) {
			throw new BusinessException("第三方应用【"+app_id+"】没有关联的api");
		}
		List<String> list = new ArrayList<String>();
		Iterator<RelateApiVO> iterator = relateApiVOs.iterator();
		while (iterator.hasNext()) {
			RelateApiVO relateApiVO = iterator.next();
			String urlPath = relateApiVO.getApiURI();
			if(StringUtils.isBlank(urlPath)) {
				continue;
			}
			// Pattern.matches needs the whole URI to match. For example, a stored "/a/.*" matches
			// "/a/b", but a stored "/a" does not. The loop stops at the first match, and the list
			// only serves as a found flag.
			boolean ismatch = Pattern.matches(urlPath,apiURI);
			if (ismatch) {
				list.add(urlPath);
				break;
			}
		}
		if (list.isEmpty()) {
			throw new BusinessException("第三方应用【"+app_id+"】没有【"+apiURI+"】的权限");
		}
	}

	@Override
	public List<RelateApiVO> getRelationApiByAppid(String app_id)throws Exception {
		StringBuffer sb = new StringBuffer();
		sb.append(" app_id = '").append(escapeSql(app_id)).append("'");
		sb.append(" and dr = 0 ");
		return (List<RelateApiVO>) CommonUtils.getBaseDao()
				.retrieveByClause(RelateApiVO.class, sb.toString());

	}
	@Override
	public String[] relateApi4Test(String pk_thirdapp, List<String> uris) throws Exception {
		if (uris==null) {
			return null;
		}
		// Unlike relateApi, this neither deletes existing relations nor touches the Redis cache,
		// and every inserted row shares the same fixed pk_api.
		if (StringUtils.isEmpty(pk_thirdapp)||uris.size()==0) {
			return null;
		}
		ThirdAppVO appvo=getThirdAppInfoByPk(pk_thirdapp);
		List<RelateApiVO> newlist = new ArrayList<RelateApiVO>();
		for (String uri : uris) {
			RelateApiVO relateApiVO = new RelateApiVO();
			relateApiVO.setPk_api("0001ZZ00000000000099");
			relateApiVO.setPk_thirdapp(pk_thirdapp);
			// URIs without the "/fendetor/api" prefix get it added; for example, "a/b" becomes
			// "/fendetor/api/a/b".
			if(uri.startsWith("/fendetor/api")) {
				relateApiVO.setApiURI(uri);
			}else {
				relateApiVO.setApiURI("/fendetor/api/"+uri);
			}
			relateApiVO.setApp_id(appvo.getApp_id());
			relateApiVO.setDr(0);
			relateApiVO.setTs(new UFDateTime(System.currentTimeMillis()));
			newlist.add(relateApiVO);
		}
		return CommonUtils.getBaseDao().insertVOArrayWithPK(newlist.toArray(new RelateApiVO[0]));
	}
	private IApiManagerService getApiService() {
		// The service is looked up through NCLocator on every call rather than held in a field.
		return NCLocator.getInstance().lookup(IApiManagerService.class);
	}
	
	/**
	 * 优联客注册方法
	 */
	@Override
	public ThirdAppVO registApp4Ublinker(ThirdAppVO thirdappvo) throws Exception {
		if (thirdappvo==null) {
			throw new BusinessException("新增数据不能为空");
		}
		// After validation, the keys, secret, data source, user code and security level are copied
		// from the app found under the fixed id "ublinker". The new app therefore shares those
		// credentials, and the user code that validate checked is replaced by the template's.
		validate(thirdappvo);
		ThirdAppVO ublinkervo=getThirdAppInfoByAppId("ublinker");
		thirdappvo.setTs(new UFDateTime(System.currentTimeMillis()));
		thirdappvo.setDr(0);
		thirdappvo.setPublic_key(ublinkervo.getPublic_key());
		thirdappvo.setPrivate_key(ublinkervo.getPrivate_key());
		thirdappvo.setApp_secret(ublinkervo.getApp_secret());
		thirdappvo.setDataSourceName(ublinkervo.getDataSourceName());
		thirdappvo.setUser_code(ublinkervo.getUser_code());
		thirdappvo.setSecurity_level(ublinkervo.getSecurity_level());
		String pk_thirdapp=CommonUtils.getBaseDao().insertVOWithPK(thirdappvo);
		
		if(StringUtils.isBlank(pk_thirdapp)) {
			throw new BusinessException("保存失败");
		}
		return getThirdAppInfoByPk(pk_thirdapp);
	}
    
    /**
     * 根据clientid注册应用，并关联所有api
     * @param client_id
     * @param ncc_userid
     * @param busi_center
     * @return
     * @throws Exception
     */
	@Override
	public ThirdAppVO registerAndRelation(String client_id, String ncc_userid, String busi_center) throws Exception {
		IBusiCenterManageService bcService = NCLocator.getInstance().lookup(IBusiCenterManageService.class);
		// The business center must exist before anything is looked up or written.
		BusiCenterVO busiVO = bcService.getBusiCenterByCode(busi_center);
		if (busiVO==null) {
			throw new BusinessException("账套"+busi_center+"不存在，请检查");
		}
		// Idempotent by code: if an app with this client_id already exists, it is returned as is
		// and no API relations are added.
		List<ThirdAppVO> thirdAppVOs =  (List<ThirdAppVO>) CommonUtils.getBaseDao().retrieveByClause(ThirdAppVO.class, " code = '"+escapeSql(client_id)+"'");
		if(thirdAppVOs != null && thirdAppVOs.size()>0) {
			return thirdAppVOs.get(0);
		}

		ThirdAppVO thirdAppVO = new ThirdAppVO();
		// client_id serves as both code and app_id. ncc_userid is stored as the user code without
		// the validate check used by insertThirdApp.
		thirdAppVO.setCode(client_id);
		thirdAppVO.setUser_code(ncc_userid);
        thirdAppVO.setApp_id(client_id);
        thirdAppVO.setDataSourceName(busiVO.getDataSourceName());
		// The app row is inserted before relations are created, because autoRelationApi needs its
		// generated primary key.
		ThirdAppVO insertThirdvo = registerThirdApp(thirdAppVO);
		/**
		 * 关联api
		 */
		autoRelationApi(insertThirdvo.getPk_thirdapp());
		return insertThirdvo;
	}
    
    /**
     * 自动关联所有api
     * @param pk_thirdapp
     * @throws Exception
     */
	private void autoRelationApi(String pk_thirdapp) throws Exception{
		// Relates every API from getAllApiVO, not only leaves, that the app is not yet linked to,
		// so a second call adds only the missing ones.
		List<RelateApiVO> relateApiVOS = (List<RelateApiVO>) CommonUtils.getBaseDao().retrieveByClause(RelateApiVO.class, " pk_thirdapp = '"+escapeSql(pk_thirdapp)+"'");
		List<ApiVO> needRelateApiList = getApiService().getAllApiVO();
		if (CollectionUtils.isNotEmpty(relateApiVOS)) {
			List<String> relateApiList = relateApiVOS.stream().map(RelateApiVO::getPk_api).collect(Collectors.toList());
			needRelateApiList = needRelateApiList.stream().filter(apiVO -> !relateApiList.contains(apiVO.getPk_api())).collect(Collectors.toList());
		}
		ThirdAppVO appvo = getThirdAppInfoByPk(pk_thirdapp);
		List<RelateApiVO> relateApiVOList = needRelateApiList.stream().map(apiVO -> {
			RelateApiVO relateApiVO = new RelateApiVO();
			relateApiVO.setPk_api(apiVO.getPk_api());
			relateApiVO.setPk_thirdapp(pk_thirdapp);
			// Uses the same "~" placeholder as relateApi. Unlike relateApi, this path never
			// deletes a Redis cache entry.
			relateApiVO.setApiURI(apiVO.getApiURI()==null?"~":apiVO.getApiURI());
			relateApiVO.setApp_id(appvo.getApp_id());
			relateApiVO.setDr(0);
			relateApiVO.setTs(new UFDateTime(System.currentTimeMillis()));
			return relateApiVO;
		}).collect(Collectors.toList());
		CommonUtils.getBaseDao().insertVOArrayWithPK(relateApiVOList.toArray(new RelateApiVO[0]));
	}
    
    /**
     * 应用注册
     * @param thirdAppVO
     */
	@SuppressWarnings("unchecked")
	private ThirdAppVO registerThirdApp(ThirdAppVO thirdAppVO) throws Exception {
		// Applies the same defaults as setDefaultValue, except that the security level is always
		// L0 and the data source is left as the caller set it.
		thirdAppVO.setTs(new UFDateTime(System.currentTimeMillis()));
		thirdAppVO.setDr(0);
		String uuid = UUID.randomUUID().toString().replaceAll("-", "");
		String secret = uuid.substring(0, 20);
		thirdAppVO.setApp_secret(secret);
		KeyPairs keypairs = SecurityUtil.getKeyPairs();
		thirdAppVO.setPublic_key(keypairs.getPublicKey());
		thirdAppVO.setPrivate_key(keypairs.getPrivateKey());
		//固定使用L0安全等级
		thirdAppVO.setSecurity_level("L0");

		String pk_thirdapp= CommonUtils.getBaseDao().insertVOWithPK(thirdAppVO);
		if(StringUtils.isBlank(pk_thirdapp)) {
			throw new BusinessException("应用注册失败");
		}
		return getThirdAppInfoByPk(pk_thirdapp);
	}

	/**
	 * 根据code获取第三方应用
	 * @param code
	 * @return
	 * @throws Exception
	 */
	@Override
	public ThirdAppVO getThirdappByCode(String code) throws Exception {
		// Matches the code column only, with no fallback to app_id; null when no row matches.
		List<ThirdAppVO> tavos=(List<ThirdAppVO>) CommonUtils.getBaseDao()
				.retrieveByClause(ThirdAppVO.class, " code = '"+escapeSql(code)+"'"); 
		if (tavos==null || tavos.size()==0) {
			return null;
		}
		return tavos.get(0);
	}
}
