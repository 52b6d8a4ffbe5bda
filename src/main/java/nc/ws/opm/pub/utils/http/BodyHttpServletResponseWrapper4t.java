/*
 * Adds nothing to BodyHttpServletResponseAbstractWrapper; it only passes the response to that
 * class's constructor.
 */
package nc.ws.opm.pub.utils.http;

import javax.servlet.http.HttpServletResponse;

/**
 * 截取响应体的响应包装类，Tomcat下使用
 */
public class BodyHttpServletResponseWrapper4t extends BodyHttpServletResponseAbstractWrapper {

	public BodyHttpServletResponseWrapper4t(HttpServletResponse response) {
		super(response);
	}

}
