package nc.ws.opm.thirdapp.service;

import java.util.List;

import nc.ws.opm.apimanager.vo.ApiTree;
import nc.ws.opm.thirdapp.vo.RelateApiVO;
import nc.ws.opm.thirdapp.vo.ThirdAppVO;

public interface IThirdAppService {

	/**
	 * 注册第三方应用
	 * 
	 * @param thirdapp
	 * @return
	 * @throws Exception 
	 */
	ThirdAppVO insertThirdApp(ThirdAppVO thirdapp) throws Exception;
	/**
	 * 更新第三方应用
	 * @param thirdapp
	 * @return
	 * @throws Exception
	 */
	ThirdAppVO update(ThirdAppVO thirdapp) throws Exception;
	/**
	 * 删除第三方应用
	 * @param pk 主键
	 * @throws Exception
	 */
	void deleteByPk(String pk) throws Exception;
	/**
	 * 根据appId查询第三方应用
	 * 
	 * @param appId app id
	 * @return thirdapp
	 * @throws Exception 
	 */
	ThirdAppVO getThirdAppInfoByAppId(String appId) throws Exception;
	/**
	 * 根据appId和secret查询第三方应用即认证第三方应用
	 * 
	 * @param appId app id
	 * @param appSecret app密钥
	 * @return thirdapp
	 * @throws Exception 
	 */
	ThirdAppVO getThirdAppInfoByAppIdSecret(String appId, String appSecret) throws Exception;

	/**
	 * 根据pk查询第三方应用
	 * 
	 * @param pk
	 * @return
	 * @throws Exception 
	 */
	ThirdAppVO getThirdAppInfoByPk(String pk) throws Exception;
	/**
	 * 查询所有第三方应用
	 * @return thirdapp List
	 * @throws Exception 
	 */
	List<ThirdAppVO> getAllThirdApp() throws Exception;
	/**
	 * 第三方应用关联api
	 * @param pk_thirdapp
	 * @param pk_apis
	 * @return 主键
	 * @throws Exception 
	 */
	String[] relateApi(String pk_thirdapp,List<String> pk_apis) throws Exception;
	
	/**
	 * 获取已关联的api
	 * 
	 * @param pk_thirdapp
	 * @return
	 * @throws Exception 
	 */
	List<ApiTree> getRelatedApis(String pk_thirdapp) throws Exception;
	/**
	 * 获取未关联的api
	 * @param pk_thirdapp
	 * @return
	 * @throws Exception
	 */
	List<ApiTree> getUnRelatedApis(String pk_thirdapp) throws Exception;
	
	/**
	 * 验证是否有api权限
	 * 
	 * @param pk_thirdapp
	 * @param api
	 * @throws Exception 
	 */
	void checkApiAuthority(String pk_thirdapp,String api) throws Exception;
	/**
	 * 根据appid查询api关联关系
	 * @param appId
	 * @return
	 * @throws Exception
	 */
	List<RelateApiVO> getRelationApiByAppid(String appId) throws Exception;



	/**
	 * 第三方应用关联api
	 * @param pk_thirdapp
	 * @param uris
	 * @return 主键
	 * @throws Exception 
	 */
	String[] relateApi4Test(String pk_thirdapp,List<String> uris) throws Exception;

	ThirdAppVO registApp4Ublinker(ThirdAppVO thirdapp) throws Exception;
	
	ThirdAppVO registerAndRelation(String client_id,String ncc_userid,String buscenter)throws Exception;

	ThirdAppVO getThirdappByCode(String code) throws Exception;
}
