/*
 * Adds nothing to BodyHttpServletResponseAbstractWrapper; it only passes the response to that
 * class's constructor.
 */
package nc.ws.opm.pub.utils.http;

import javax.servlet.http.HttpServletResponse;

/**
 * 截取响应体的响应包装类，WebSphere、WebLogic下使用
 */
public class BodyHttpServletResponseWrapper extends BodyHttpServletResponseAbstractWrapper {

	public BodyHttpServletResponseWrapper(HttpServletResponse response) {
		super(response);
	}

}
