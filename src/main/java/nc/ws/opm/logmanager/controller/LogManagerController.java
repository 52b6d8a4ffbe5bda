/*
 * Serves a log lookup endpoint that reads a JSON body holding a third-party app key and a begin
 * and end time, passes each value through sqlEncode, joins them into a SQL where-clause and hands
 * it to the logger service. The matching rows come back wrapped in a standard response, with null
 * standing in for no rows.
 */
package nc.ws.opm.logmanager.controller;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import nc.bs.framework.common.NCLocator;
import nc.bs.uap.util.sec.esapi.UAPESAPI;
import nc.vo.pub.BusinessException;
import nc.ws.opm.logmanager.service.ILoggerService;
import nc.ws.opm.logmanager.vo.LogManagerVO;
import nc.ws.opm.pub.utils.result.GsonUtils;
import nc.ws.opm.pub.utils.result.ResponseUtil;

import org.apache.commons.lang3.ArrayUtils;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("/logmanager")
public class LogManagerController {

	/**
	 * 获取日志信息
	 * 
	 * @param json
	 * @return
	 * @throws BusinessException
	 */
	@RequestMapping("/getLogs")
	public Object getLogs(@RequestBody String json) throws BusinessException {
		// Each of the three values is cast to String below, so the JSON must carry them as
		// strings; a missing key gives null.
		Map<String, Object> map = GsonUtils.fromJson(json, HashMap.class);
		String pk_thirdapp = UAPESAPI.sqlEncode((String) map.get("pk_thirdapp"));
		String date_begin = UAPESAPI.sqlEncode((String) map.get("date_begin"));
		String date_end = UAPESAPI.sqlEncode((String) map.get("date_end"));
		// With pk_thirdapp A1 the clause reads " pk_thirdapp = 'A1' and access_time between
		// '<begin>' and '<end>'", and SQL between includes both ends.
		String condition = " pk_thirdapp = '" + pk_thirdapp + "' and access_time between '" + date_begin + "' and '"
				+ date_end + "'";
		LogManagerVO[] logs = getService().queryLogs(condition);
		// queryLogs returns null for no rows, and isEmpty treats null and a zero-length array
		// alike.
		if (ArrayUtils.isEmpty(logs)) {
			return ResponseUtil.buildResponse(null);
		}
		return ResponseUtil.buildResponse(Arrays.asList(logs));
	}

	/**
	 * 获取服务
	 * 
	 * @return
	 */
	private ILoggerService getService() {
		// Resolved through the service locator on every call; the controller keeps no reference.
		return NCLocator.getInstance().lookup(ILoggerService.class);
	}

}
