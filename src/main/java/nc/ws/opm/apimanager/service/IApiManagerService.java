package nc.ws.opm.apimanager.service;

import java.util.List;

import nc.vo.pub.BusinessException;
import nc.ws.opm.apimanager.vo.ApiDto;
import nc.ws.opm.apimanager.vo.ApiTree;
import nc.ws.opm.apimanager.vo.ApiVO;

public interface IApiManagerService {

	/**
	 * 插入一个ApiVO
	 * @param apivo
	 * @return 插入成功的数据(带主键)
	 * @throws BusinessException
	 */
	public ApiVO insertApi(ApiVO apivo) throws BusinessException;

	/**
	 * 更新一个ApiVO
	 * @param apivo 根据传递过来的VO中的主键更新
	 * @return 更新后的数据
	 * @throws BusinessException
	 */
	public ApiVO updateApi(ApiVO apivo) throws BusinessException;

	/**
	 * 根据主键删除
	 * @param pk_api
	 * @throws BusinessException
	 */
	public void deleteApi(String pk_api) throws BusinessException;

	/**
	 * 根据modulecode拿到参照列表
	 * @param modulecode
	 * @return
	 * @throws BusinessException
	 */
	public List<ApiVO> getFkRef(String modulecode) throws BusinessException;

	/**
	 * 根据主键查询
	 * @param pk_api
	 * @return
	 * @throws BusinessException
	 */
	public ApiVO getApiVOByPk(String pk_api) throws BusinessException;
	/**
	 * 根据主键查询
	 * @param pk_api
	 * @return
	 * @throws BusinessException
	 */
	public List<ApiVO> getApiVOByPks(String... pk_api) throws BusinessException;

	/**
	 * 查询全部
	 * @return
	 * @throws BusinessException
	 */
	public List<ApiVO> getAllApiVO() throws BusinessException;
	/**
	 * 查询接口树
	 * @return
	 * @throws BusinessException
	 */
	public List<ApiTree> getApiTree() throws BusinessException;
	
	/**
	 * 根据主键查询接口树
	 * @return
	 * @throws BusinessException
	 */
	public List<ApiTree> getApiTreeByPk_api(String... pk_apis) throws BusinessException;

	/**
	 * 根据子节点主键列表,返回所有有关节点列表
	 * @param pk_apis
	 * @return
	 */
	public List<String> getAllPksByLeafPks(String... pk_apis) throws BusinessException;

	/**
	 * 查询全部子接口【fk_parent !=~】
	 * @return
	 * @throws BusinessException
	 */
	public List<ApiVO> getAllLeafApi() throws BusinessException;

	/**
	 * 根据条件查询
	 * @param condition
	 * @return
	 * @throws BusinessException
	 */
	public List<ApiVO> getApisByCondition(String condition) throws BusinessException;

	/**
	 * 导入api
	 * @param list
	 * @return
	 * @throws BusinessException
	 */
	public String[] importApis(List<ApiDto> list) throws BusinessException;

	/**
	 * 查询所有子接口
	 * @return
	 * @throws BusinessException
	 */
	public List<ApiVO> getAllLeafApiVO() throws BusinessException;

	/**
	 * 根据接口路径查询API
	 * @param api_url
	 * @return
	 * @throws BusinessException
	 */
	public ApiVO getApiByUrl(String api_url) throws BusinessException;
}
