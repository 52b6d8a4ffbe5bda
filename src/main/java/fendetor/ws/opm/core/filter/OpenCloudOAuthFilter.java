/*
 * Servlet filter for the OAuth authorization step: it reads client_id, response_type, redirect_uri
 * and state from the query string of the Referer header and places them on a wrapped request as
 * form parameters. If no client_id is found, the request passes through untouched. If one is
 * found, the app must be registered, and the rest of the chain writes into a buffered response.
 * The buffered JSON is then inspected; when data.rslCode is 0 or 5, an authorization code is
 * created, the redirect URL is built and re-encoded, and for 0 the parameters are validated and
 * the URL is added as data.index before the JSON is written out. Any exception replaces the output
 * with an error JSON.
 */
package fendetor.ws.opm.core.filter;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URLDecoder;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import nc.bs.framework.common.RuntimeEnv;
import nc.bs.logging.Logger;
import nc.ws.opm.oauth.pojo.UserLoginVO;
import nc.ws.opm.oauth.service.OAuth2Service;
import nc.ws.opm.oauth.service.impl.OAuth2ServiceImpl;
import nc.ws.opm.pub.cache.OAuthCache;
import nc.ws.opm.pub.exception.BizException;
import nc.ws.opm.pub.utils.OPMConfig;
import nc.ws.opm.pub.utils.http.BodyHttpServletRequestWrapper;
import nc.ws.opm.pub.utils.http.BodyHttpServletResponseAbstractWrapper;
import nc.ws.opm.pub.utils.http.BodyHttpServletResponseWrapper;
import nc.ws.opm.pub.utils.http.BodyHttpServletResponseWrapper4t;
import nc.ws.opm.pub.utils.result.ResultMessage;
import nc.ws.opm.pub.utils.security.compress.CompressUtil;
import nc.ws.opm.thirdapp.service.IThirdAppService;
import nc.ws.opm.thirdapp.service.impl.ThirdAppServiceImpl;
import nc.ws.opm.thirdapp.vo.ThirdAppVO;

import org.apache.commons.lang3.StringUtils;
import org.apache.oltu.oauth2.as.request.OAuthAuthzRequest;
import org.apache.oltu.oauth2.as.response.OAuthASResponse;
import org.apache.oltu.oauth2.common.message.OAuthResponse;
import org.owasp.esapi.ESAPI;

/**
 * 获取授权重定向对象
 */
public class OpenCloudOAuthFilter implements Filter {
    private static final String CLIENT_ID = "client_id";

    private static final String RESPONSE_TYPE = "response_type";

    private static final String REDIRECT_URI = "redirect_uri";

    private static final String CONTENT_TYPE = "Content-Type";

    private static final String STATE = "state";

    private static final String CODE = "code";

    private static final String RSLCODE0 = "0";

    private static final String RSLCODE5 = "5";

    /**
     * Shared by all requests handled by this filter instance.
     */
    private JsonParser jsonParser = new JsonParser();

    /**
     * Services are created directly per filter instance rather than looked up.
     */
    private OAuth2Service oAuth2Service = new OAuth2ServiceImpl();

    private IThirdAppService thirdAppService = new ThirdAppServiceImpl();

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        HttpServletRequest req = (HttpServletRequest) request;
        HttpServletResponse res = (HttpServletResponse) response;
        // Wrapping lets parameters and headers be set on the request, which the plain request does
        // not allow.
        BodyHttpServletRequestWrapper requestWrapper = new BodyHttpServletRequestWrapper(req);
        BodyHttpServletResponseAbstractWrapper wrappedResponse;
        // WebSphere and WebLogic use one buffering response wrapper; other containers use the
        // alternate one.
        if ((RuntimeEnv.isRunningInWebSphere()) || (RuntimeEnv.isRunningInWeblogic())) {
            wrappedResponse = new BodyHttpServletResponseWrapper(res);
        } else {
            wrappedResponse = new BodyHttpServletResponseWrapper4t(res);
        }

        try {
            // A missing Referer becomes an empty string, so the split gives one element and the
            // request passes through.
            String referer = StringUtils.defaultString(req.getHeader("Referer"));
            // Only the text between the first and second question mark is treated as the query
            // string.
            String[] referers = referer.split("\\?");
            if (referers.length > 1) {
                String[] params = referers[1].split("&");
                String client_id = null;
                String response_type = null;
                String redirect_uri = null;
                String state = null;
                // Matching is by prefix, and a repeated parameter overwrites the earlier value.
                for (String param : params) {
                    if (param.startsWith(CLIENT_ID)) {
                        // The substring skips the name and the equals sign, so client_id=abc
                        // yields abc; only redirect_uri is URL-decoded.
                        client_id = param.substring(CLIENT_ID.length() + 1);
                    } else if (param.startsWith(RESPONSE_TYPE)) {
                        response_type = param.substring(RESPONSE_TYPE.length() + 1);
                    } else if (param.startsWith(REDIRECT_URI)) {
                        redirect_uri = URLDecoder.decode(param.substring(REDIRECT_URI.length() + 1), "UTF-8");
                    } else if (param.startsWith(STATE)) {
                        state = param.substring(STATE.length() + 1);
                    }
                }

                if (StringUtils.isNotEmpty(client_id)) {
                    requestWrapper.setParameter(CLIENT_ID, client_id);
                    requestWrapper.setParameter(RESPONSE_TYPE, response_type);
                    requestWrapper.setParameter(REDIRECT_URI, redirect_uri);
                    requestWrapper.setParameter(STATE, state);
                    // The form content type is set so OAuthAuthzRequest reads the values as form
                    // parameters.
                    requestWrapper.setHeader(CONTENT_TYPE, "application/x-www-form-urlencoded");
                    // The parsed request is kept for checkParameter, which runs only when rslCode
                    // is 0.
                    OAuthAuthzRequest oauthRequest = new OAuthAuthzRequest(requestWrapper);

                    // An unknown client_id throws, which the catch turns into an error JSON
                    // without calling the chain.
                    ThirdAppVO thirdAppVO = thirdAppService.getThirdAppInfoByAppId(client_id);
                    if (thirdAppVO == null) {
                        throw new Exception("应用未授权");
                    }

                    // Downstream output goes into the buffer, not the real response, so nothing
                    // reaches the client until this filter writes it.
                    chain.doFilter(requestWrapper, wrappedResponse);

                    JsonElement jsonTree = jsonParser.parse(wrappedResponse.getBody().trim());
                    // A JSON string body is unwrapped to its raw text so it can be decompressed;
                    // an object is serialized back to text.
                    final String json = jsonTree.isJsonPrimitive() ? jsonTree.getAsString() : jsonTree.toString();
                    // When isGzip is true, the body text is gunzipped and parsed again, and the
                    // decompressed JSON is what gets written for rslCode 0 or 5.
                    final boolean isGzip = Boolean.parseBoolean(OPMConfig.getValue("isGzip"));
                    if (isGzip) {// 压缩，解压缩
                        jsonTree = jsonParser.parse(CompressUtil.gzipDecompress(json));
                    }

                    boolean written = false;
                    if (jsonTree.isJsonObject()) {
                        JsonObject jsonObject = jsonTree.getAsJsonObject();
                        JsonElement dataEle = jsonObject.get("data");
                        // The body must be an object with a data object holding rslCode for the
                        // rewrite; any other shape falls through to the raw body.
                        if (dataEle.isJsonObject()) {
                            JsonObject data = dataEle.getAsJsonObject();
                            JsonElement rslCodeEle = data.get("rslCode");
                            String rslCode = rslCodeEle.getAsString();

                            // Both 0 and 5 get an authorization code and a rewritten response, but
                            // only 0 is validated and receives index.
                            if (RSLCODE0.equals(rslCode) || RSLCODE5.equals(rslCode)) {
                                UserLoginVO userLoginVO = new UserLoginVO();
                                // The code is created for an empty user record, bound to the
                                // redirect URI and client id.
                                String authorizationCode = oAuth2Service.createCode(userLoginVO, redirect_uri,
                                        client_id);
                                OAuthResponse oAuthResponse = OAuthASResponse
                                        .authorizationResponse(req, HttpServletResponse.SC_FOUND)
                                        .setCode(authorizationCode).location(redirect_uri).buildQueryMessage();

                                // The location is the redirect URI with the code (and state, if
                                // present) added as query parameters.
                                String url = oAuthResponse.getLocationUri().trim();
                                String[] redirect_params = url.split("\\?");
                                // Without a query part the URL is used as built.
                                if (redirect_params.length > 1) {
                                    // 只编码参数值，保留 & 和 = 分隔符
                                    String[] pairs = redirect_params[1].split("&");
                                    for (int i = 0; i < pairs.length; i++) {
                                        String[] pair = pairs[i].split("=", 2);
                                        // Each value is decoded and then re-encoded, while names
                                        // and the = and & separators stay as they are; for example
                                        // code=a%2Fb decodes to a/b and is encoded back to a%2Fb.
                                        pairs[i] = pair.length > 1 ? pair[0] + "=" + ESAPI.encoder().encodeForURL(URLDecoder.decode(pair[1], "UTF-8")) : pairs[i];
                                    }
                                    // Only the first question mark is split on, so text after a
                                    // second one in the URL is dropped.
                                    String esapi = String.join("&", pairs);
                                    url = redirect_params[0] + "?" + esapi;
                                }

                                if (RSLCODE0.equals(rslCode)) {

                                    // A failed check throws here, so the catch writes an error
                                    // JSON instead of this response.
                                    checkParameter(oauthRequest);
                                    data.addProperty("index", url);
                                }
                                // For rslCode 5 the JSON is written as parsed, without index.
                                res.getWriter().write(jsonTree.toString());
                                written = true;
                            }
                        }
                    }
                    // Any response that was not rewritten is copied from the buffer as received.
                    if (!written) {
                        res.getWriter().write(wrappedResponse.getBody());
                    }
                } else {
                    // A Referer with a query string but no client_id is passed through with the
                    // original request and response.
                    chain.doFilter(req, res);
                }
            } else {
                chain.doFilter(req, res);
            }
        } catch (Exception e) {
            // The error JSON is written to the real response; no status is set here.
            Logger.error(e.getMessage(), e);
            res.getWriter().write(ResultMessage.exceptionToJSON(new BizException("", e.getMessage())));
            return;
        }
    }

    /**
     * Accepts only the authorization-code flow with a non-empty redirect URI and a non-blank
     * state, and the redirect URI must equal the one stored for that state.
     */
    private void checkParameter(OAuthAuthzRequest oauthRequest) throws Exception {
        String client_id = oauthRequest.getClientId();
        String response_type = oauthRequest.getResponseType();
        String redirect_uri = oauthRequest.getRedirectURI();
        String state = oauthRequest.getState();

        // Any response_type other than the exact string code, including null, is rejected.
        if (!CODE.equals(response_type)) {
            throw new BizException("", "response_type只支持code，授权码模式");
        }

        if (StringUtils.isEmpty(redirect_uri)) {
            throw new BizException("", "重定向地址不能为空");
        }
        if (StringUtils.isBlank(state)) {
            throw new BizException("", "非法请求");
        }
        // 校验防redirect_uri参数被篡改
        String redirect_uri_cache = OAuthCache.get_redirect_uri(state);
        // A missing entry or any difference, even in case or a trailing slash, is treated as
        // tampering.
        if (redirect_uri_cache != null && redirect_uri_cache.equals(redirect_uri)) {
            // Removing the entry on success means a given state passes this check only once.
            OAuthCache.remove_redirect_uri(state);
        } else {
            throw new BizException("", "redirect_uri被篡改");
        }
    }

    public void init(FilterConfig filterConfig) throws ServletException {
    }

    public void destroy() {
    }

}
