/*
 * Exposes HTTP endpoints under /apimanager that list, read, add, update, delete and import API
 * definitions, and stream an API's documentation file. Most endpoints parse the JSON body with
 * GsonUtils, either into a string map or into an ApiVO, and pass string keys through
 * UAPESAPI.sqlEncode. They then call IApiManagerService, which is looked up on each request, and
 * wrap the result or the caught exception with ResponseUtil.buildResponse. Some endpoints first
 * set the user data source on InvocationInfoProxy, which must happen before the service call so
 * that the query runs against that source.
 */
package nc.ws.opm.apimanager.controller;

import com.google.gson.Gson;
import com.yonyou.cloud.ncc.NCCEnv;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import nc.bs.framework.common.InvocationInfoProxy;
import nc.bs.framework.common.NCLocator;
import nc.bs.framework.common.RuntimeEnv;
import nc.bs.uap.util.sec.esapi.UAPESAPI;
import nc.vo.pub.BusinessException;
import nc.vo.pubapp.pattern.exception.ExceptionUtils;
import nc.ws.opm.apimanager.service.IApiManagerService;
import nc.ws.opm.apimanager.vo.ApiDto;
import nc.ws.opm.apimanager.vo.ApiTree;
import nc.ws.opm.apimanager.vo.ApiVO;
import nc.ws.opm.pub.utils.result.GsonUtils;
import nc.ws.opm.pub.utils.result.ResponseUtil;

import org.apache.commons.lang3.StringUtils;
import org.owasp.esapi.ESAPI;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * service处理类
 *
 */
@RequestMapping("/apimanager")
@Controller
public class ApiManagerController {

	/**
	 * 查询菜单树型结构
	 * @return 菜单列表
	 */
	@RequestMapping(value = "/getTree")
	public Object getTree() {
		// The empty list is only a placeholder. A null or empty result is turned into a
		// BusinessException so the client gets an error response ("no data found") instead of an
		// empty tree.
		List<ApiTree> list = new ArrayList<ApiTree>();
		try {
			list = getApiService().getApiTree();
			if(list == null || list.isEmpty()) {
				throw new BusinessException("未查询到数据");
			}
		}
		catch (BusinessException e)
		{
			return ResponseUtil.buildResponse(e);
		}
		return ResponseUtil.buildResponse(list);
	}

	/**
	 * Overload reached by its own path. It switches the data source and then reuses the
	 * no-argument getTree, so the tree is read from the named source.
	 */
	@RequestMapping(value = "/getTreeByDsname")
	public Object getTree(@RequestBody String json) {
		@SuppressWarnings("unchecked")
		Map<String, String> map = GsonUtils.fromJson(json, HashMap.class);
		// The name is encoded before it becomes the data source, and it is set even when absent
		// from the body.
		String dsname = UAPESAPI.sqlEncode(map.get("datasourcename"));
		InvocationInfoProxy.getInstance().setUserDataSource(dsname);
		return getTree();
		
	}

	
	/**
	 * Same pattern as getTree: a null or empty list of leaf APIs becomes a "no data found" error
	 * response.
	 */
	@RequestMapping(value = "/getAllLeafApi")
	public Object getAllLeafApi() {
		List<ApiVO> list = new ArrayList<ApiVO>();
		try {
			list = getApiService().getAllLeafApiVO();
			if(list == null || list.isEmpty()) {
				throw new BusinessException("未查询到数据");
			}
		}
		catch (BusinessException e)
		{
			return ResponseUtil.buildResponse(e);
		}
		return ResponseUtil.buildResponse(list);
	}
	
	/**
	 * 新增节点
	 * @param json api json数据
	 * @return
	 * @throws BusinessException
	 */
	@RequestMapping(value = "/addApi")
	public Object insertApi(@RequestBody String json) throws BusinessException {
		ApiVO apivo =GsonUtils.fromJson(json, ApiVO.class);
		// A null parse result is reported as "no data to save" without calling the service.
		if(apivo == null) {
			return ResponseUtil.buildResponse(new BusinessException("未获取到保存数据"));
			
		}
		// Only the code field is encoded; all other fields go to the service as parsed.
		String code = UAPESAPI.sqlEncode(apivo.getCode());
		apivo.setCode(code);
		try {
			// The service's returned VO replaces the parsed one, so the response reflects what was
			// stored.
			apivo = getApiService().insertApi(apivo);
		}catch(BusinessException e) {
			return ResponseUtil.buildResponse(e);
		}
		
		return ResponseUtil.buildResponse(apivo);
	}

	/**
	 * 更新节点
	 * @param json api json数据
	 * @return
	 * @throws BusinessException
	 */
	@RequestMapping(value = "/updateApi")
	public Object updateApi(@RequestBody String json) throws BusinessException {
		ApiVO apivo =GsonUtils.fromJson(json, ApiVO.class);
		
		try {
			apivo = getApiService().updateApi(apivo);
		}catch(BusinessException e) {
			return ResponseUtil.buildResponse(e);
		}
		return ResponseUtil.buildResponse(apivo);
	}

	/**
	 * 删除节点
	 * @param json json数据
	 * @throws BusinessException
	 */
	@RequestMapping(value = "/deleteApi")
	public Object deleteApi(@RequestBody String json) throws BusinessException {
		@SuppressWarnings("unchecked")
		Map<String, String> map = GsonUtils.fromJson(json, HashMap.class);
		// Catches Exception, not just BusinessException, so any service failure becomes an error
		// response rather than propagating.
		String pk_api = UAPESAPI.sqlEncode(map.get("pk_api"));
		try {
			getApiService().deleteApi(pk_api);
		}catch(Exception e) {
			return ResponseUtil.buildResponse(e);
		}
		return ResponseUtil.buildResponse("删除成功");
	}
	
	/**
	 * 获取树型数据 并排除条件的数据
	 * @param json 含产品线编码(module_code)的json数据
	 * @return
	 * @throws BusinessException
	 */
	@RequestMapping(value = "/getFkRef")
	public Object getFkRef(@RequestBody String json) throws BusinessException {
		@SuppressWarnings("unchecked")
		Map<String, String> map = GsonUtils.fromJson(json, HashMap.class);
		String modulecode = UAPESAPI.sqlEncode(map.get("module_code"));
		List<ApiVO> list = null;
		try {
			// An empty result means no component node exists for the module yet, and the error
			// tells the user to create one.
			list =getApiService().getFkRef(modulecode);
			if(list  == null || list.isEmpty()) {
				throw new BusinessException("请创建组件节点");
			}
		}catch(Exception e) {
			return ResponseUtil.buildResponse(e);
		}
		return ResponseUtil.buildResponse(list);
	}
	
	/**
	 * 根据主键获取
	 * @param json
	 * @return
	 * @throws BusinessException
	 */
	@RequestMapping(value = "/getApiByPk")
	public Object getApiByPk(@RequestBody String json) throws BusinessException {
		@SuppressWarnings("unchecked")
		Map<String, String> map = GsonUtils.fromJson(json, HashMap.class);
		String pk_api = UAPESAPI.sqlEncode(map.get("pk_api"));
		ApiVO apivo = null;
		try {
			apivo = getApiService().getApiVOByPk(pk_api);
			// A missing record is reported as "node deleted", so a stale key from the client gets
			// a clear message.
			if(apivo == null) {
				throw new BusinessException("该节点已被删除");
			}
		}catch(Exception e) {
			return ResponseUtil.buildResponse(e);
		}
		return ResponseUtil.buildResponse(apivo);
	}
	
	/**
	 * 下载功能节点关联的文件
	 * @param response
	 * @param json
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/showdoc")
	public Object showdoc(HttpServletRequest request, HttpServletResponse response, @RequestBody String json) throws Exception {
		// Writes the file's bytes straight to the response. Bad input yields a JSON error instead,
		// and a blank data source name keeps the current source.
		@SuppressWarnings("unchecked")
		Map<String, String> map = GsonUtils.fromJson(json, HashMap.class);
		String pk_api = UAPESAPI.sqlEncode(map.get("pk_api"));
		String datasourcename = UAPESAPI.sqlEncode(map.get("datasourcename"));
		if(StringUtils.isNotBlank(datasourcename)) {
			InvocationInfoProxy.getInstance().setUserDataSource(datasourcename);
		}
		
		// This lookup sits outside any try, so a BusinessException here propagates from the method
		// instead of being wrapped.
		ApiVO apivo = getApiService().getApiVOByPk(pk_api);
		if(apivo == null) {
			return ResponseUtil.buildResponse(new BusinessException("该节点已被删除"));
		}
		
		String filePath = apivo.getDocPath();
		// Checks the stored path against ESAPI's DirectoryName rule, with a 255 length limit and
		// null not allowed.
		boolean isvalid = ESAPI.validator().isValidInput("DOC PATH", filePath, "DirectoryName", 255, false);
		if(!isvalid)
		{
			return ResponseUtil.buildResponse(new BusinessException("文件路径不合法"));
		}
		// The documents root is under the NC home's hotwebs tree, but in a cloud-native deployment
		// it is directly under NC home/resources.
		String rootPath = RuntimeEnv.getInstance().getNCHome() + File.separator+ "hotwebs"+ File.separator+ "fendetor"+ File.separator+ "resources"+ File.separator+ "api" + File.separator+ "modules";
		if(NCCEnv.isCloudNative()) {
			rootPath = RuntimeEnv.getInstance().getNCHome() + File.separator + "resources" + File.separator + "api" + File.separator + "modules";
		}
		// The canonical check below appends a separator to the root. For example, with root
		// /h/modules, a file resolving to /h/modules2/a.md fails the prefix /h/modules/, and a
		// path using .. to leave the root fails too.
		File file = new File(rootPath, filePath);
		// 文件须在文档目录之内
		if (!file.getCanonicalPath().startsWith(new File(rootPath).getCanonicalPath() + File.separator)) {
			return ResponseUtil.buildResponse(new BusinessException("文件路径不合法"));
		}
		file.setExecutable(false);
		file.setReadable(true);
		file.setWritable(true);
		//判断下文件是否存在
        if(!file.exists())
        	return ResponseUtil.buildResponse(new BusinessException("文件不存在"));
        
        // Both handles start as null so the finally block closes only what was opened.
        InputStream in = null;
        ServletOutputStream stream = null;
        try {
            in = new FileInputStream(file);
            stream = response.getOutputStream();  
            // Copies in 1024-byte chunks. read returns -1 at end of file, and only num bytes are
            // written because the last chunk may be partial.
            byte[] buffer = new byte[1024];
            int num = 0;
            while((num = in.read(buffer)) != -1){ 
              stream.write(buffer,0,num);
            }
            stream.flush();
            response.flushBuffer();
        } catch (FileNotFoundException e1) {  
        	ExceptionUtils.wrappException(e1);
        } finally {  
            // Each close has its own try, so a failure closing the output stream still leaves the
            // input stream to be closed.
            if (stream != null) {  
                try {  
                    stream.close();  
                } catch (IOException e) {  
                	ExceptionUtils.wrappException(e);
                }  
            }  
            if (in != null) {  
                try {  
                    in.close();  
                } catch (IOException e) {  
                	ExceptionUtils.wrappException(e);
                }  
            }  
        }  
		// The bare "success" is not built through ResponseUtil, unlike the other endpoints,
		// because the body has already been written directly.
		return "success";  
	}
	
	@RequestMapping(value = "/importApis")
	public Object importApis(@RequestBody String json) throws BusinessException {
		// Uses a plain Gson instance rather than GsonUtils, parsing the body as an array of
		// ApiDto.
		ApiDto [] list = new Gson().fromJson(json, ApiDto[].class);
		String [] result = null;
		try {
			// The service receives the array as a fixed-size list and returns a String array,
			// which goes back to the client.
			result = getApiService().importApis(Arrays.asList(list));
		}catch(Exception e) {
			return ResponseUtil.buildResponse(e);
		}
		return ResponseUtil.buildResponse(result);
	}

	/**
	 * Looked up from NCLocator on each call rather than cached in a field.
	 */
	private IApiManagerService getApiService() {
		return NCLocator.getInstance().lookup(IApiManagerService.class);
	}
	
}
