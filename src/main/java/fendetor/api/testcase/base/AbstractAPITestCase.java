/*
 * Runs one API test case. testAPI reads the request JSON, loads settings once, gets a token unless
 * one was supplied, and times the ApiHelper service call. It then passes the expected and returned
 * JSON to the subclass's compare and writes an HTML report. Subclasses supply the module, case
 * code and URL. These select files under PreData/module/code/ and Result/module/code/ below the
 * base path. Only an exception or a subclass call to setCompareFlag turns the pass flag false.
 */
package fendetor.api.testcase.base;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Map;

import nc.bs.logging.Logger;
import nc.vo.pubapp.pattern.exception.ExceptionUtils;

public abstract class AbstractAPITestCase {

	/**
	 * When the constructor receives null, getToken fetches a token on first use, stores it here
	 * and reuses it on later calls.
	 */
	private Map<String, String> m_token = null;

	/**
	 * The @...@ placeholders are filled in by outHTML, and the page declares gbk to match the
	 * writer's charset.
	 */
	private String htmltmp = "<html lang=\"zh-cn\"><head>" + "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=gbk\" /> <title>@title@</title></head>"
			+ "<body><div>用例编码：@testcasecode@ &nbsp; @resultflag@</div>"
			+ "<div>耗时：@time@ms</div>" + "<div>@result@</div></body></html>";

	private APIInitVO m_initVO = null;

	/**
	 * Starts true and is never reset, so a second testAPI call on the same instance keeps an
	 * earlier false.
	 */
	private boolean compareFlag = true;

	public AbstractAPITestCase(Map<String, String> token) {
		m_token = token;
	}

	/**
	 * 测试服务
	 * 
	 */
	public boolean testAPI() {
		try {
			//1、获取接口调用参数
			String apiparam = readInFile();
			//2、获取接口调用相关基本数据，包含baseurl,appid,secrt,公钥
			APIInitVO initInfo = getInitInfo();
			//3、生成token
			Map<String, String> token = getToken(initInfo.getBaseurl(), initInfo.getPubKey(), initInfo.getAppid(),
					initInfo.getAppsecrt(), initInfo.getDs(), initInfo.getLoginUser(), initInfo.getUserPassword());
			//4、调用接口，返回结果
			long startTime = System.currentTimeMillis();
			// The measured time covers only this call, not the file reads or the token request.
			String rtn = ApiHelper.InvokeService(initInfo.getBaseurl(), getAPIURL(), initInfo.getAppid(), token, apiparam, initInfo.getSecLevel(), initInfo.getPubKey());
			long endTime = System.currentTimeMillis();

			//5、比较预设值与结果值，并记录到Result中
			outputResult(apiparam, rtn, endTime - startTime);
		} catch (Exception e) {
			// The flag is set before wrapping so the failure is recorded whatever the wrapping
			// call does.
			compareFlag = false;
			Logger.error(e);
			ExceptionUtils.wrappException(e);
		}
		
		return this.compareFlag;
	}

	/**
	 * 获取初始化信息：url, 公钥等
	 * 
	 * @return
	 */
	public APIInitVO getInitInfo() {
		// Loaded lazily once per instance; if reading or parsing throws, m_initVO stays null and
		// the next call tries again.
		if (this.m_initVO == null) {
			try {
				String initjson = ApiHelper.readFile("c:/APITestCase/init.json");
				this.m_initVO = new Gson().fromJson(initjson, APIInitVO.class);
			} catch (Exception e) {
				ExceptionUtils.wrappException(e);
			}
		}
		return this.m_initVO;
	}

	/**
	 * 返回接口URL
	 * 
	 * @return
	 */
	public abstract String getAPIURL();

	/**
	 * 获取Token
	 * 
	 * @param baseurl
	 * @param pubKey
	 * @param appid
	 * @param appsecrt
	 * @param ds
	 * @param user
	 * @param pw
	 * @return
	 * @throws Exception
	 */
	private Map<String, String> getToken(String baseurl, String pubKey, String appid, String appsecrt, String ds, String user, String pw) throws Exception {
		if (m_token == null) {
			// The argument order differs from this method's own: user and pw come before ds.
			String tokenResult = ApiHelper.getTokenByPWD(baseurl, pubKey, appid, appsecrt, user, pw, ds);
			Map m = new Gson().fromJson(tokenResult, Map.class);
			// The response must be a JSON object with success and data; if success is not "true",
			// m_token stays null, null is returned, and the next call retries.
			if (m.get("success").toString().equals("true")) {
				m_token = (Map) m.get("data");
			}
		}
		return m_token;
	}

	/**
	 * 输出结果
	 * 
	 * @param inJson
	 * @param outJson
	 * @throws Exception
	 */
	private void outputResult(String inJson, String outJson, long time) throws Exception {
		StringBuilder sbmsg = new StringBuilder();
		String preResult = readOutFile();
		// compare runs before outHTML, so a flag the subclass sets during comparison shows up in
		// the report.
		StringBuilder compare = compare(preResult, outJson);
		sbmsg.append(compare);

		outHTML(sbmsg, time);

	}

	/**
	 * 比较结果，生成HTML文件内容
	 * 
	 * @param preJson
	 *            预设值
	 * @param rtnJson
	 *            结果
	 * @return
	 */
	public abstract StringBuilder compare(String preJson, String rtnJson);

	/**
	 * 声明所属模块code
	 * 
	 * @return
	 */
	public abstract String getModule();

	/**
	 * 标记比较结果
	 * 
	 * @param compareFlag
	 */
	public void setCompareFlag(boolean compareFlag) {
		this.compareFlag = compareFlag;
	}

	/**
	 * 输出HTML格式结果
	 * 
	 * @param html
	 * @param time
	 * @throws Exception
	 */
	protected void outHTML(StringBuilder html, long time) throws Exception {
		// For base c:/APITestCase/, module bd and code 0101010101, this gives
		// c:/APITestCase/Result/bd/0101010101/0101010101; only its parent directory is used.
		String prefix = getJsonFileBasePath() + "Result/" + getModule() + "/" + getTestcaseCode() + "/" + getTestcaseCode();
		new File(prefix).getParentFile().mkdirs();
		// createTempFile inserts generated characters before .html, so each run writes a new
		// report instead of overwriting one; the prefix needs at least three characters.
		File file = File.createTempFile(getTestcaseCode(), ".html", new File(prefix).getParentFile());
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		Writer out = null;
		try {
			out = new FileWriter(file, java.nio.charset.Charset.forName("gbk"));

			// 改变权限
			file.setExecutable(false);
			file.setReadable(true);
			file.setWritable(true);

			// 输出
			String newHTML = htmltmp.replace("@result@", html.toString());
			newHTML = newHTML.replaceAll("@title@", "测试用例" + getTestcaseCode() + "结果");
			newHTML = newHTML.replaceAll("@testcasecode@", getTestcaseCode());
			newHTML = newHTML.replaceAll("@time@", "" +time);
			newHTML = newHTML.replaceAll("@resultflag@", compareFlag ? "<font color=\"green\">Success</font>" : "<font color=\"red\"><b>Failed</b></font>");
			out.write(newHTML);
		} catch (IOException e) {
			throw e;
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}
	
	/**
	 * 测试用例编码，每个用例一个
	 * @return
	 */
	public abstract String getTestcaseCode();

	/**
	 * 读取输入参数文件内容
	 * 
	 * @return
	 * @throws IOException
	 */
	private String readInFile() throws IOException {
		// Example: c:/APITestCase/PreData/bd/0101010101/inJson.json; outJson.json in the same
		// folder holds the expected result.
		String file = getJsonFileBasePath() + "PreData/" + getModule() + "/" + getTestcaseCode() + "/inJson.json";
		return ApiHelper.readFile(file);
	}
	
	/**
	 * 读取预设值文件内容
	 * @return
	 * @throws IOException
	 */
	private String readOutFile() throws IOException {
		String file = getJsonFileBasePath() + "PreData/" + getModule() + "/" + getTestcaseCode() + "/outJson.json";
		return ApiHelper.readFile(file);
	}
	
	/**
	 * 测试用例及结果文件跟路径
	 * @return
	 */
	protected String getJsonFileBasePath() {
		// Both input and result paths derive from this root, so overriding it moves all case files
		// together.
		return "c:/APITestCase/";
	}
}
