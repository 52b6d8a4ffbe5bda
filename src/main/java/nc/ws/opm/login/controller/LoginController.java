/*
 * Spring MVC endpoints for login and its supporting lookups. The login, business-center and group
 * handlers look up ILoginService through NCLocator on each call and delegate to it. Each then
 * passes either the result or the caught exception to ResponseUtil.buildResponse, so success and
 * failure reach the client in one response format. loadDocAndCase instead streams a fixed archive
 * from the NC home directory directly into the servlet response.
 */
package nc.ws.opm.login.controller;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import nc.bcmanage.vo.BusiCenterVO;
import nc.bs.framework.common.NCLocator;
import nc.bs.framework.common.RuntimeEnv;
import nc.vo.org.GroupVO;
import nc.vo.pub.BusinessException;
import nc.vo.pubapp.pattern.exception.ExceptionUtils;
import nc.ws.opm.login.service.ILoginService;
import nc.ws.opm.login.vo.LoginInfo;
import nc.ws.opm.pub.utils.result.GsonUtils;
import nc.ws.opm.pub.utils.result.ResponseUtil;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
public class LoginController  {


	@RequestMapping("/login")
	public Object login(@RequestBody String json){

		// The raw JSON body is parsed into LoginInfo; the service reads the user code, password
		// and data source name from it.
		LoginInfo loginInfo = GsonUtils.fromJson(json, LoginInfo.class);
		
		Object status = null;
		try {
			status = getService().login(loginInfo);
		} catch (Exception e) {
			// The exception becomes the response body rather than being rethrown, so errors such
			// as a blank data source or a wrong password come back as a normal response.
			return ResponseUtil.buildResponse(e);
		}
		return ResponseUtil.buildResponse(status);
	
	}
	
	@RequestMapping("/getBusiCenter")
	public Object getBusiCenter(){
		
		BusiCenterVO[] busiCenters = null;
		try {
			busiCenters = getService().getBusiCenter();
		} catch (Exception e) {
			return ResponseUtil.buildResponse(e);
		}
		// The array is wrapped as a List before being handed to the response builder.
		return ResponseUtil.buildResponse(Arrays.asList(busiCenters));
	
	}
	
	@RequestMapping(value = "/loadDocAndCase", method = RequestMethod.GET)
	public Object loadDocAndCase(HttpServletRequest request, HttpServletResponse response) throws Exception {

		// Resolves to NCHome/hotwebs/fendetor/resources/api/case/.
		String rootPath = RuntimeEnv.getInstance().getNCHome() + File.separator + "hotwebs" + File.separator + "fendetor" + File.separator + "resources" + File.separator + "api"
				+ File.separator + "case" + File.separator;
		String filePath = "DocAndCase.rar";
		File file = new File(rootPath, filePath);
		file.setExecutable(false);
        file.setReadable(true);
        file.setWritable(true);
        
		// A missing archive yields an error response instead of an empty download.
		if (!file.exists()) {
			return ResponseUtil.buildResponse(new BusinessException("文件不存在"));
		}
		ServletOutputStream stream = null;
        InputStream in = null;
		try {
			in = new FileInputStream(file);
			stream = response.getOutputStream();
			byte[] buffer = new byte[1024];
			int num = 0;
			// Copies 1024-byte chunks until read returns -1. Only num bytes are written each time,
			// so a final short chunk is not padded.
			while ((num = in.read(buffer)) != -1) {
				stream.write(buffer, 0, num);
			}
			stream.flush();
			response.flushBuffer();
		} catch (FileNotFoundException e) {
			// Only FileNotFoundException is handled here; other IOExceptions leave the method
			// through its throws clause.
			ExceptionUtils.wrappException(e);
		} finally {
			// Each stream is closed in its own try, so a failure closing the output stream does
			// not stop the input stream from being closed.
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
		return "success";
	}
	

	@RequestMapping("/getGroups")
	public Object getGroups(){
		
		GroupVO[] groupvos = null;
		try {
			groupvos = getService().getGroups();
		} catch (Exception e) {
			return ResponseUtil.buildResponse(e);
		}
		return ResponseUtil.buildResponse(Arrays.asList(groupvos));
	
	}
	
	
	/**
	 * The service is looked up anew on every request rather than held in a field.
	 */
	private ILoginService getService() {
		return NCLocator.getInstance().lookup(ILoginService.class);
	}
}
