/*
 * Servlet filter that admits requests whose nccloudsessionid cookie maps to a web session of a
 * user with userType 2, other than the UAP user. Other requests pass only if their URI exactly
 * matches a fixed whitelist, and everything else gets 401. Every response gets an srcpage cookie.
 * The session check also sets the caller's user data source from the session before the userType
 * is tested.
 */
package fendetor.ws.opm.core.filter;

import java.io.IOException;
import java.util.Arrays;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import nc.bs.framework.common.InvocationInfoProxy;
import nc.bs.framework.session.SessionContext;
import nc.bs.framework.session.WebSession;

import fendetor.api.rest.log.OPMLogger;

import org.apache.commons.lang3.StringUtils;

public class OpenCloudLoginFilter implements Filter {

    /**
     * Cookie name compared case-insensitively by getCookieValue.
     */
    private static final String NCCLOUDSESSIONID = "nccloudsessionid";

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        HttpServletRequest req = (HttpServletRequest) request;
        HttpServletResponse res = (HttpServletResponse) response;

        OPMLogger.info("开放平台过滤器：：");
        // Set on every response before any decision, so even rejected requests carry it.
        setCookieValue(res, "srcpage", "opm");
        // getRequestURI includes the context path and excludes the query string, so whitelist
        // entries must match that full path exactly.
        String uri = req.getRequestURI();
        String sessionId = getCookieValue(req, NCCLOUDSESSIONID);

        String[] unCheckUris = new String[] { "/fendetor/opm/accesstoken", "/fendetor/opm/apimanager/getTree",
                "/fendetor/opm/apimanager/getTreeByDsname", "/fendetor/opm/apimanager/getAllLeafApi",
                "/fendetor/opm/apimanager/showdoc", "/fendetor/opm/apimanager/importApis", "/fendetor/opm/authorize",
                "/fendetor/opm/loadDocAndCase", "/fendetor/opm/getBusiCenter", "/fendetor/opm/thirdapp/registerAndRelation",
                "/fendetor/opm/thirdapp/getThirdappByCode" };

        if (isBusiCenterAdmin(sessionId)) {
            chain.doFilter(req, res);
        } else {
            // Added for every non-admin request, whether it is then passed on or rejected.
            res.addHeader("login_type", "visitor_login");
            // Exact string matching: a trailing slash or different case does not match an entry.
            if (Arrays.asList(unCheckUris).contains(uri)) {
                chain.doFilter(req, res);
                return;
            }
            res.sendError(HttpServletResponse.SC_UNAUTHORIZED, "请使用系统管理员账号登录nccloud");
        }
    }

    private boolean isBusiCenterAdmin(String sessionId) {
        // A missing or blank cookie fails straight away without a session lookup.
        if (StringUtils.isBlank(sessionId)) {
            return false;
        }
        WebSession websession = SessionContext.getSession(sessionId);
        // Sessions without a userid, or with userid UAP, are rejected.
        if(websession == null || StringUtils.isEmpty(websession.getValue("userid")) || websession.getValue("userid").equals("UAP")){
            return false;
        }
        // 只有 userType 为 2 的用户通过
        String userType = websession.getValue("userType");
        String dsName = websession.getValue("datasource");
        // The data source is set before the userType test, so it is applied even for sessions that
        // then fail.
        InvocationInfoProxy.getInstance().setUserDataSource(dsName);
        try {
            // A missing or non-numeric userType makes Integer.valueOf throw NumberFormatException,
            // which is treated as not admin.
            if (2 != Integer.valueOf(userType)) {
                return false;
            }
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private String getCookieValue(HttpServletRequest req, String name) {
        Cookie[] cookiejar = req.getCookies();
        if (cookiejar != null) {
            for (Cookie cookie : cookiejar) {
                // Returns the first cookie whose name matches ignoring case; later duplicates are
                // ignored.
                if (cookie.getName().equalsIgnoreCase(name)) {
                    return cookie.getValue();
                }
            }
        }
        return null;
    }

    private void setCookieValue(HttpServletResponse res, String name, String value) {
        Cookie cookie = new Cookie(name, value);
        // Secure, HttpOnly and limited to the /fendetor path, so the cookie is sent only over
        // HTTPS to that path.
        cookie.setSecure(true);
        cookie.setPath("/fendetor");
        cookie.setHttpOnly(true);
        res.addCookie(cookie);
    }

    @Override
    public void destroy() {
    }

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
    }

}
