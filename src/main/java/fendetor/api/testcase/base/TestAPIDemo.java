/*
 * Sample case for module bd and case code 0101010101; main runs it with a null token, so the base
 * class requests one. compare parses both JSON texts as lists and pairs their elements by index.
 * It builds one HTML table per pair, one row per expected key, and records whether every row
 * matched.
 */
package fendetor.api.testcase.base;

import com.google.gson.Gson;

import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 测试用例Demo
 */
public class TestAPIDemo extends AbstractAPITestCase {

	/**
	 * 初始数据从c:/APITestCase/init.json读取
	 * @param args
	 */
	public static void main(String[] args) {
		new TestAPIDemo(null).testAPI();
	}

	public TestAPIDemo(Map<String, String> token) {
		super(token);
	}

	/**
	 * This field is separate from the private flag in the base class: it accumulates the AND of
	 * every field comparison and is never reset.
	 */
	private boolean compareFlag = true;
	
	@Override
	public String getModule() {
		return "bd";
	}

	@Override
	public String getTestcaseCode() {
		return "0101010101";
	}

	@Override
	public String getAPIURL() {
		return "/fendetor/api/tmpub/tmbd/nonbankfin/queryall";
	}

	@Override
	public StringBuilder compare(String preJson, String rtnJson) {
		StringBuilder sbmsg = new StringBuilder();
		Gson gson = new Gson();
		List preJsonMap = gson.fromJson(preJson, List.class);
		List rtnJsonMap = gson.fromJson(rtnJson, List.class);
		// The loop runs over the expected list, so extra returned entries are ignored, and fewer
		// returned entries throw IndexOutOfBoundsException.
		for (int i = 0; i < preJsonMap.size(); i++) {
			Map<String, String> preMap = (Map<String, String>) preJsonMap.get(i);
			Map<String, String> rtnMap = (Map<String, String>) rtnJsonMap.get(i);

			sbmsg.append(compareSimple("人员信息", preMap, rtnMap));
		}

		// Hands the accumulated result to the base class before outHTML renders Success or Failed.
		super.setCompareFlag(compareFlag);

		return sbmsg;
	}

	private StringBuilder compareSimple(String title, Map<String, String> preMap, Map<String, String> rtnMap) {
		StringBuilder sbmsg = new StringBuilder();
		sbmsg.append("<div >比较实体:").append(title).append("</div>");
		sbmsg.append("<table border=1><tr bgcolor=\"#FFFF00\"><td>比较属性名称</td><td>期望值</td><td>目的值</td><td>是否相等</td></tr>");
		// Only keys present in the expected map are checked, so extra returned keys are ignored;
		// ts is left out of both the table and the flag.
		for (String key : preMap.keySet()) {
			if (key.equals("ts")) {
				continue;
			}
			Object prevalue = preMap.get(key);
			Object rtnvalue = rtnMap.get(key);
			setRowInfo(sbmsg, key, prevalue, rtnvalue);
			// Objects.equals treats two nulls as equal; an expected key missing from the response
			// yields null and turns the flag false.
			compareFlag = compareFlag && Objects.equals(prevalue, rtnvalue);
		}
		return sbmsg;
	}

	private void setRowInfo(StringBuilder sbmsg, String key, Object prevalue, Object rtnvalue) {
		// Values are appended with String.valueOf, so null shows as "null", and they are not
		// HTML-escaped.
		sbmsg.append("<tr><td>").append(key).append("</td>").append("<td>").append(prevalue).append("</td>")
			.append("<td>").append(rtnvalue).append("</td>")
			.append("<td>").append(Objects.equals(prevalue, rtnvalue) ? "<font color=\"green\">相等</font>" : "<font color=\"red\">不相等</font>").append("</td>").append("</tr>");
	}

}
