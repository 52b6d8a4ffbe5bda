/*
 * Serves the JSON endpoints under /thirdapp that read, create, update and delete third-party
 * application records and relate APIs to them. Most handlers parse the request body with Gson,
 * pass every id, code or API string through UAPESAPI.sqlEncode, and then call IThirdAppService.
 * The service is looked up anew on each call, so the controller keeps no state between requests.
 * Results and BusinessExceptions are wrapped by ResponseUtil.buildResponse. Before a returned
 * record is sent, its primary-key field is set to null so the key does not appear in the response.
 */
package nc.ws.opm.thirdapp.controller;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import nc.bs.dao.DAOException;
import nc.bs.framework.common.NCLocator;
import nc.bs.uap.util.sec.esapi.UAPESAPI;
import nc.vo.pub.BusinessException;
import nc.ws.opm.apimanager.vo.ApiTree;
import nc.ws.opm.pub.utils.result.GsonUtils;
import nc.ws.opm.pub.utils.result.ResponseUtil;
import nc.ws.opm.pub.utils.result.ResultMessage;
import nc.ws.opm.thirdapp.service.IThirdAppService;
import nc.ws.opm.thirdapp.vo.RegisterThirdAppInfo;
import nc.ws.opm.thirdapp.vo.ThirdAppVO;

import fendetor.api.rest.log.OPMLogger;
import fendetor.commons.lang.ArrayUtils;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * 第三方应用注册管理控制器
 *
 */
@Controller
@RequestMapping("/thirdapp")
public class ThirdAppController {
	/**
	 * 根据id获取应用
	 * 
	 * @param json
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("/getAppInfoByAppId")
	public Object getAppInfoByAppId(@RequestBody String json) throws Exception {
		// Gson fills a raw HashMap, so a missing "app_id" key gives null here; that null is still
		// passed to sqlEncode and then to the service.
		Map<String, String> map = GsonUtils.fromJson(json, HashMap.class);
		String app_id = UAPESAPI.sqlEncode(map.get("app_id"));
		ThirdAppVO tavo = null;
		try {
			tavo = getService().getThirdAppInfoByAppId(app_id);
			// The service returning null is turned into a BusinessException inside the try, so
			// "not found" takes the same response path as any service failure.
			if (tavo == null)
				throw new BusinessException("该app_id不存在");
		} catch (BusinessException e) {
			return ResponseUtil.buildResponse(e);
		}
		// Clearing the key is done after the error check, because on that path tavo is known to be
		// non-null.
		tavo.setPk_thirdapp(null);
		return ResponseUtil.buildResponse(tavo);
	}

	/**
	 * 根据主键获取应用信息
	 * 
	 * @param json
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("/getAppInfoByPk")
	public Object getAppInfoByPk(@RequestBody String json) throws Exception {
		Map<String, String> map = GsonUtils.fromJson(json, HashMap.class);
		String pk_thirdapp = UAPESAPI.sqlEncode(map.get("pk_thirdapp"));
		ThirdAppVO tavo = null;
		try {
			tavo = getService().getThirdAppInfoByPk(pk_thirdapp);
			if (tavo == null)
				throw new BusinessException("应用已被删除，请刷新");
		} catch (BusinessException e) {
			return ResponseUtil.buildResponse(e);
		}
		// The key is cleared on the object returned by the service before it is serialized, so the
		// response omits it even though the lookup used it.
		tavo.setPk_thirdapp(null);
		return ResponseUtil.buildResponse(tavo);
	}

	/**
	 * 获取全部应用
	 * 
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("/getAll")
	public Object getAllAppInfo() throws Exception {
		List<ThirdAppVO> list = new ArrayList<ThirdAppVO>();
		try {
			list = getService().getAllThirdApp();
		} catch (Exception e) {
			return ResponseUtil.buildResponse(e);
		}
		// This check sits outside the try, so an empty or null list is thrown out of the handler
		// rather than wrapped by ResponseUtil like service errors are.
		if (list == null || list.size() == 0) {
			throw new BusinessException("未查询到数据");
		}
		list = list.stream().map(appVo -> {
			// Each record's key is cleared through setPrimaryKey, unlike the other handlers, which
			// use setPk_thirdapp.
			appVo.setPrimaryKey(null);
			return appVo;
		}).collect(Collectors.toList());
		return ResponseUtil.buildResponse(list);
	}

	/**
	 * 添加应用
	 * 
	 * @param json
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("/addThirdApp")
	public Object addThirdApp(@RequestBody String json) throws Exception {
		ThirdAppVO tavo = GsonUtils.fromJson(json, ThirdAppVO.class);
		// Only the code field is passed through sqlEncode; the other fields of the parsed VO go to
		// the service as Gson produced them.
		tavo.setCode(UAPESAPI.sqlEncode(tavo.getCode()));
		try {
			tavo = getService().insertThirdApp(tavo);
		} catch (BusinessException e) {
			return ResponseUtil.buildResponse(e);
		}
		// The object with its key cleared is the one returned by insertThirdApp, not the parsed
		// request object.
		tavo.setPk_thirdapp(null);
		return ResponseUtil.buildResponse(tavo);
	}

	/**
	 * 修改应用
	 * 
	 * @param json
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("/updateThirdApp")
	public Object updateThirdApp(@RequestBody String json) throws Exception {
		ThirdAppVO tavo = GsonUtils.fromJson(json, ThirdAppVO.class);
		tavo.setCode(UAPESAPI.sqlEncode(tavo.getCode()));
		try {
			tavo = getService().update(tavo);
		} catch (Exception e) {
			return ResponseUtil.buildResponse(e);
		}
		tavo.setPk_thirdapp(null);
		return ResponseUtil.buildResponse(tavo);
	}

	/**
	 * 删除应用
	 * 
	 * @param json
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("/deleteThirdApp")
	public Object deleteThirdApp(@RequestBody String json) throws Exception {
		Map<String, String> map = GsonUtils.fromJson(json, HashMap.class);
		String pk_thirdapp = UAPESAPI.sqlEncode(map.get("pk_thirdapp"));
		// A blank key is rejected before the service is reached. The early reply is a bare string,
		// and a failure below is formatted by ResultMessage.exceptionToJSON instead of
		// ResponseUtil.
		if (StringUtils.isBlank(pk_thirdapp))
			return "请选中需要删除的数据";
		try {
			this.getService().deleteByPk(pk_thirdapp);
		} catch (Exception e) {
			return ResultMessage.exceptionToJSON(e);
		}
		return ResponseUtil.buildResponse("删除成功");
	}

	/**
	 * 关联api
	 * 
	 * @param json
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("/relateApi")
	public Object relateApi(@RequestBody String json) throws Exception {
		Map<String, Object> map = GsonUtils.fromJson(json, HashMap.class);
		// The "apis" value is cast to a list of strings. Each entry is encoded one by one into
		// newlist, so the service receives only encoded ids.
		List<String> apilist = (List<String>) map.get("apis");
		String pk_thirdapp = (String) map.get("pk_thirdapp");
		pk_thirdapp = UAPESAPI.sqlEncode(pk_thirdapp);
		List<String> newlist = new ArrayList<String>();
		for (String api : apilist) {
			String newapi = UAPESAPI.sqlEncode(api);
			newlist.add(newapi);
		}
		String pk_relateapis[] = null;

		try {
			pk_relateapis = this.getService().relateApi(pk_thirdapp, newlist);
		} catch (DAOException daoException) {
			OPMLogger.error("第三方应用关联api错误：：", daoException);
			return ResponseUtil.buildResponse(new BusinessException("关联api数据库执行错误，请检查参数"));
		} catch (BusinessException e) {
			return ResponseUtil.buildResponse(e);
		}
		// A null or empty array from the service means nothing was related, and the reply is a
		// prompt message instead of a list.
		if (ArrayUtils.isEmpty(pk_relateapis)) {
			return ResponseUtil.buildResponse("请选中需要关联的api");
		}

		return ResponseUtil.buildResponse(Arrays.asList(pk_relateapis));
	}

	/**
	 * 获取关联的api
	 * 
	 * @param json
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("/getRelatedApi")
	public Object getRelatedApi(@RequestBody String json) throws Exception {
		Map<String, String> map = GsonUtils.fromJson(json, HashMap.class);
		String pk_thirdapp = UAPESAPI.sqlEncode(map.get("pk_thirdapp"));
		List<ApiTree> apitree = null;
		try {
			apitree = getService().getRelatedApis(pk_thirdapp);

			// An empty relation list is answered as a wrapped BusinessException, so the caller
			// sees it as an error rather than an empty list.
			if (apitree == null || apitree.size() == 0)
				return ResponseUtil.buildResponse(new BusinessException("未关联api"));
		} catch (BusinessException e) {
			return ResponseUtil.buildResponse(e);
		}
		return ResponseUtil.buildResponse(apitree);
	}

	/**
	 * 获取未关联的api
	 * 
	 * @param json
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("/getUnRelatedApi")
	public Object getUnRelatedApi(@RequestBody String json) throws Exception {
		Map<String, String> map = GsonUtils.fromJson(json, HashMap.class);
		String pk_thirdapp = UAPESAPI.sqlEncode(map.get("pk_thirdapp"));
		List<ApiTree> apitree = null;
		try {
			apitree = getService().getUnRelatedApis(pk_thirdapp);
			// An empty result here returns a plain string that is not passed through ResponseUtil,
			// so its shape differs from the other replies.
			if (apitree == null || apitree.size() == 0)
				return "未关联api";
		} catch (BusinessException e) {
			return ResponseUtil.buildResponse(e);
		}
		return ResponseUtil.buildResponse(apitree);
	}

	/**
	 * 关联api
	 * 
	 * @param json
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("/relateApi4Test")
	public Object relateApi4Test(@RequestBody String json) throws Exception {
		Map<String, Object> map = GsonUtils.fromJson(json, HashMap.class);
		// Same flow as relateApi, but it reads the "uris" key and calls relateApi4Test. This
		// handler has no separate DAOException branch.
		List<String> apilist = (List<String>) map.get("uris");
		String pk_thirdapp = (String) map.get("pk_thirdapp");
		pk_thirdapp = UAPESAPI.sqlEncode(pk_thirdapp);
		List<String> newlist = new ArrayList<String>();
		for (String api : apilist) {
			String newapi = UAPESAPI.sqlEncode(api);
			newlist.add(newapi);
		}
		String pk_relateapis[] = null;

		try {
			pk_relateapis = this.getService().relateApi4Test(pk_thirdapp, newlist);
		} catch (BusinessException e) {
			return ResponseUtil.buildResponse(e);
		}
		if (ArrayUtils.isEmpty(pk_relateapis)) {
			return ResponseUtil.buildResponse("请选中需要关联的api");
		}
		return ResponseUtil.buildResponse(Arrays.asList(pk_relateapis));
	}

	/**
	 * 注册应用以及关联用户
	 * 
	 * @param json
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("/registerAndRelation")
	public Object registerAndRelation(@RequestBody String json) throws Exception {
		Map<String, Object> map = GsonUtils.fromJson(json, HashMap.class);
		String client_id = (String) map.get("client_id");
		String ncc_userid = (String) map.get("ncc_userid");
		String busi_center = (String) map.get("busi_center");

		client_id = UAPESAPI.sqlEncode(client_id);
		ncc_userid = UAPESAPI.sqlEncode(ncc_userid);
		busi_center = UAPESAPI.sqlEncode(busi_center);

		ThirdAppVO thirdAppVO = null;

		try {
			thirdAppVO = this.getService().registerAndRelation(client_id, ncc_userid, busi_center);
		} catch (BusinessException e) {
			return ResponseUtil.buildResponse(e);
		}

		// Only the client id, secret and public key are returned; the rest of the registered VO is
		// not exposed.
		RegisterThirdAppInfo returnInfo = new RegisterThirdAppInfo();
		returnInfo.setClient_id(thirdAppVO.getCode());
		returnInfo.setClient_secret(thirdAppVO.getApp_secret());
		// replaceAll removes CRLF pairs only, for example "AB\r\nCD" becomes "ABCD". A lone "\n"
		// would stay in the key.
		returnInfo.setPubKey(thirdAppVO.getPublic_key().replaceAll("\r\n", ""));
		return ResponseUtil.buildResponse(returnInfo);

	}

	/**
	 * 根据编码获取应用信息
	 * 
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("/getThirdappByCode")
	public Object getThirdappByCode(HttpServletRequest request) throws Exception {
		// The code comes from the request parameter client_id, not a JSON body. The encoded value
		// is the one echoed in the not-found message.
		String client_id = UAPESAPI.sqlEncode(request.getParameter("client_id"));
		ThirdAppVO tavo = null;
		try {
			tavo = getService().getThirdappByCode(client_id);
			if (tavo == null)
				throw new BusinessException("第三方应用编码[" + client_id + "]不存在");
		} catch (BusinessException e) {
			return ResponseUtil.buildResponse(e);
		}
		tavo.setPk_thirdapp(null);
		return ResponseUtil.buildResponse(tavo);
	}

	/**
	 * Each call asks NCLocator for the service rather than caching it in a field.
	 */
	private IThirdAppService getService() {
		return NCLocator.getInstance().lookup(IThirdAppService.class);
	}
}
