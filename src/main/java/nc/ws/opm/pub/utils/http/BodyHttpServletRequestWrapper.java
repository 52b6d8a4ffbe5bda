/*
 * Wraps a request so that a filter can add, replace or hide parameters and headers before passing
 * the request on. Each single-value getter checks the overlay map first and falls back to the
 * wrapped request only when the name is absent there. The map and name getters merge both sources
 * again on every call.
 */
package nc.ws.opm.pub.utils.http;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * 可追加参数和请求头的请求包装类。
 * Parameters and headers set here take precedence over those of the wrapped request; header names
 * are case-insensitive. Setting a null value hides the wrapped request's parameter or header of
 * that name.
 */
public class BodyHttpServletRequestWrapper extends HttpServletRequestWrapper {

	private static final String CONTENT_TYPE = "Content-Type";

	// 追加的参数
	private final Map<String, String> parameters = new LinkedHashMap<String, String>();

	// 追加的请求头，名称不区分大小写
	private final Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

	public BodyHttpServletRequestWrapper(HttpServletRequest request) {
		super(request);
	}

	/**
	 * 设置参数，覆盖原请求中的同名参数
	 * 
	 * @param name
	 * @param value
	 */
	public void setParameter(String name, String value) {
		parameters.put(name, value);
	}

	/**
	 * 设置请求头，覆盖原请求中的同名请求头（名称不区分大小写）
	 * 
	 * @param name
	 * @param value
	 */
	public void setHeader(String name, String value) {
		// 先移除，使保存的名称为最后一次设置时的写法
		headers.remove(name);
		headers.put(name, value);
	}

	@Override
	public String getParameter(String name) {
		// Uses containsKey rather than a null check on get, so a name set to null is answered with
		// null here instead of reaching the wrapped request.
		if (parameters.containsKey(name)) {
			return parameters.get(name);
		}
		return super.getParameter(name);
	}

	@Override
	public String[] getParameterValues(String name) {
		if (parameters.containsKey(name)) {
			String value = parameters.get(name);
			// A hidden parameter yields null, matching what getParameter returns for it.
			return value == null ? null : new String[] { value };
		}
		return super.getParameterValues(name);
	}

	@Override
	public Map<String, String[]> getParameterMap() {
		// Builds a fresh merged copy on every call; an overridden name keeps its original position
		// and new names go at the end.
		Map<String, String[]> map = new LinkedHashMap<String, String[]>();
		Map<String, String[]> original = super.getParameterMap();
		if (original != null) {
			map.putAll(original);
		}
		for (Map.Entry<String, String> entry : parameters.entrySet()) {
			if (entry.getValue() == null) {
				map.remove(entry.getKey());
			} else {
				map.put(entry.getKey(), new String[] { entry.getValue() });
			}
		}
		return Collections.unmodifiableMap(map);
	}

	@Override
	public Enumeration<String> getParameterNames() {
		// Built from getParameterMap, so the names agree with the merged view and hidden names are
		// left out.
		return Collections.enumeration(getParameterMap().keySet());
	}

	@Override
	public String getHeader(String name) {
		// The null check is needed because a TreeMap with CASE_INSENSITIVE_ORDER throws
		// NullPointerException on a null key.
		if (name != null && headers.containsKey(name)) {
			return headers.get(name);
		}
		return super.getHeader(name);
	}

	@Override
	public Enumeration<String> getHeaders(String name) {
		if (name != null && headers.containsKey(name)) {
			String value = headers.get(name);
			// A hidden header gives an empty enumeration rather than null.
			return value == null ? Collections.<String> emptyEnumeration()
					: Collections.enumeration(Collections.singletonList(value));
		}
		return super.getHeaders(name);
	}

	@Override
	public Enumeration<String> getHeaderNames() {
		// The case-insensitive TreeSet folds names that differ only in case into one and returns
		// them sorted rather than in the wrapped request's order; when a name is already there
		// from the wrapped request, that spelling is kept.
		Set<String> names = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
		Enumeration<String> original = super.getHeaderNames();
		if (original != null) {
			names.addAll(Collections.list(original));
		}
		headers.forEach((name, value) -> {
			if (value == null) {
				names.remove(name);
			} else {
				names.add(name);
			}
		});
		return Collections.enumeration(names);
	}

	@Override
	public String getContentType() {
		// The lookup ignores case, so a value stored with setHeader("content-type", ...) is found;
		// a stored null returns null instead of the wrapped request's type.
		if (headers.containsKey(CONTENT_TYPE)) {
			return headers.get(CONTENT_TYPE);
		}
		return super.getContentType();
	}

}
