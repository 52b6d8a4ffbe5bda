/*
 * Stand-in for the host platform: the host's sign-in action. Form fields usercode, password and
 * busicentercode; on success a WebSession (userid, userType, datasource) is stored under a new id
 * sent as cookie nccloudsessionid. The reply is a JSON string holding the Base64 gzip of
 * {"data":{"rslCode":"0"}}; a wrong user, password or business centre gives rslCode "1".
 */
package fendetor.host;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.zip.GZIPOutputStream;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import nc.bcmanage.bs.IBusiCenterManageService;
import nc.bcmanage.vo.BusiCenterVO;
import nc.bs.framework.common.InvocationInfoProxy;
import nc.bs.framework.common.NCLocator;
import nc.bs.framework.core.service.IFwLogin;
import nc.bs.framework.session.SessionContext;
import nc.bs.framework.session.WebSession;
import nc.login.bs.INCUserQueryService;
import nc.vo.pub.BusinessException;
import nc.vo.sm.UserVO;

public class SignInServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	private static final SecureRandom RANDOM = new SecureRandom();

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse res) throws IOException {
		String rslCode = "1";
		try {
			BusiCenterVO centre = NCLocator.getInstance().lookup(IBusiCenterManageService.class)
					.getBusiCenterByCode(req.getParameter("busicentercode"));
			if (centre != null) {
				String usercode = req.getParameter("usercode");
				InvocationInfoProxy.getInstance().setUserDataSource(centre.getDataSourceName());
				if (NCLocator.getInstance().lookup(IFwLogin.class).login(usercode, req.getParameter("password"), null) != null) {
					UserVO user = NCLocator.getInstance().lookup(INCUserQueryService.class).findUserVO(centre.getDataSourceName(), usercode);
					WebSession session = new WebSession();
					session.setValue("userid", user.getCuserid());
					session.setValue("userType", String.valueOf(user.getUser_type()));
					session.setValue("datasource", centre.getDataSourceName());
					byte[] id = new byte[16];
					RANDOM.nextBytes(id);
					String sessionId = String.format("%032x", new java.math.BigInteger(1, id));
					SessionContext.putSession(sessionId, session);
					Cookie cookie = new Cookie("nccloudsessionid", sessionId);
					cookie.setPath("/");
					cookie.setHttpOnly(true);
					res.addCookie(cookie);
					rslCode = "0";
				}
			}
		} catch (BusinessException e) {
			log(e.getMessage(), e);
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
			gzip.write(("{\"data\":{\"rslCode\":\"" + rslCode + "\"}}").getBytes(StandardCharsets.UTF_8));
		}
		res.setContentType("application/json;charset=UTF-8");
		res.getWriter().write("\"" + Base64.getEncoder().encodeToString(bytes.toByteArray()) + "\"");
	}
}
