/*
 * Stand-in for the host platform: the API gateway in front of /fendetor/api. It validates the
 * access_token header, runs the call as the token's user and data source, checks the right of the
 * client_id app to the URI, decrypts the body with the app's private key unless the app is at
 * level L0, passes the call on and writes an access log of the client_id app (status 1 passed, 0
 * refused). Refusals answer error JSON with status 403.
 */
package fendetor.host;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ReadListener;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import fendetor.api.rest.utils.ResultMessageUtil;
import nc.bs.framework.common.InvocationInfoProxy;
import nc.bs.framework.common.NCLocator;
import nc.bs.logging.Logger;
import nc.vo.pub.BusinessException;
import nc.vo.pub.lang.UFDateTime;
import nc.ws.opm.logmanager.service.ILoggerService;
import nc.ws.opm.logmanager.vo.LogManagerVO;
import nc.ws.opm.oauth.pojo.UserLoginVO;
import nc.ws.opm.oauth.service.impl.OAuth2ServiceImpl;
import nc.ws.opm.pub.utils.security.SecurityUtil;
import nc.ws.opm.thirdapp.service.IThirdAppService;
import nc.ws.opm.thirdapp.vo.ThirdAppVO;

public class ApiGatewayFilter implements Filter {

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		HttpServletRequest req = (HttpServletRequest) request;
		HttpServletResponse res = (HttpServletResponse) response;
		ThirdAppVO app = null;
		UserLoginVO user = null;
		byte[] body;
		IThirdAppService apps = NCLocator.getInstance().lookup(IThirdAppService.class);
		try {
			user = new OAuth2ServiceImpl().checkToken(req.getHeader("access_token"));
			if (user.getDatasource() != null) {
				InvocationInfoProxy.getInstance().setUserDataSource(user.getDatasource());
			}
			InvocationInfoProxy.getInstance().setUserCode(user.getUsername());
			app = apps.getThirdAppInfoByAppId(req.getHeader("client_id"));
			if (app == null) {
				throw new BusinessException("应用未注册");
			}
			apps.checkApiAuthority(app.getApp_id(), req.getRequestURI());
			body = req.getInputStream().readAllBytes();
			if (!"L0".equals(app.getSecurity_level())) {
				body = SecurityUtil.priDecrypt(app.getPrivate_key(), new String(body, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			try {
				app = app != null ? app : apps.getThirdAppInfoByAppId(req.getHeader("client_id"));
			} catch (Exception notFound) {
				app = null;
			}
			log(app, user, req, 0);
			res.setStatus(403);
			res.setContentType("application/json;charset=UTF-8");
			res.getWriter().write(ResultMessageUtil.exceptionToJSON(e).toJSONString());
			return;
		}
		chain.doFilter(new BodyRequest(req, body), res);
		log(app, user, req, 1);
	}

	private static void log(ThirdAppVO app, UserLoginVO user, HttpServletRequest req, int status) {
		if (app == null) {
			return;
		}
		LogManagerVO log = new LogManagerVO();
		log.setPk_thirdapp(app.getPk_thirdapp());
		log.setThirdapp_code(app.getCode());
		log.setThirdapp_name(app.getName());
		log.setApi_url(req.getRequestURI());
		log.setUser_code(user == null ? null : user.getUsername());
		log.setAccess_address(req.getRemoteAddr());
		log.setAccess_time(new UFDateTime());
		log.setAccess_status(status);
		log.setDr(0);
		log.setTs(new UFDateTime());
		try {
			NCLocator.getInstance().lookup(ILoggerService.class).insertLog(log);
		} catch (BusinessException e) {
			Logger.error(e.getMessage(), e);
		}
	}

	/** The request with its body replaced. */
	private static class BodyRequest extends HttpServletRequestWrapper {

		private final int length;

		private final ServletInputStream stream;

		BodyRequest(HttpServletRequest request, byte[] body) {
			super(request);
			length = body.length;
			ByteArrayInputStream in = new ByteArrayInputStream(body);
			stream = new ServletInputStream() {
				@Override
				public int read() {
					return in.read();
				}

				@Override
				public int read(byte[] b, int off, int len) {
					return in.read(b, off, len);
				}

				@Override
				public boolean isFinished() {
					return in.available() == 0;
				}

				@Override
				public boolean isReady() {
					return true;
				}

				// The listener is ignored, so non-blocking readers never get the onDataAvailable
				// or onAllDataRead callbacks the servlet API promises. Only blocking reads see the
				// replaced body.
				@Override
				public void setReadListener(ReadListener listener) {
				}
			};
		}

		@Override
		public int getContentLength() {
			return length;
		}

		@Override
		public long getContentLengthLong() {
			return length;
		}

		@Override
		public ServletInputStream getInputStream() {
			return stream;
		}
	}
}
