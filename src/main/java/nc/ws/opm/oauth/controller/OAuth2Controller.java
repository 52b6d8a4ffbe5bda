/*
 * Handles the authorization-code front channel in two steps. GET /authorize checks the client and
 * its parameters, derives a state from the session id, caches redirect_uri under that state in
 * OAuthCache, and answers 302 to a local login page carrying the parameters and the state. POST
 * /authorize then receives the login as JSON. It requires the state to map to the same
 * redirect_uri, logs the user in, drops the cached state, creates an authorization code and
 * redirects to redirect_uri with it. The POST therefore succeeds only after a GET for the same
 * redirect_uri has stored a state.
 */
package nc.ws.opm.oauth.controller;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import nc.bs.framework.common.NCLocator;
import nc.ws.opm.oauth.pojo.UserLoginVO;
import nc.ws.opm.oauth.service.OAuth2Service;
import nc.ws.opm.oauth.service.UserLoginService;
import nc.ws.opm.pub.cache.OAuthCache;
import nc.ws.opm.pub.exception.BizException;
import nc.ws.opm.pub.utils.result.ResponseUtil;
import nc.ws.opm.pub.utils.security.SHA256Util;
import nc.ws.opm.thirdapp.service.IThirdAppService;
import nc.ws.opm.thirdapp.vo.ThirdAppVO;

import org.apache.commons.lang3.StringUtils;
import org.apache.oltu.oauth2.as.request.OAuthAuthzRequest;
import org.apache.oltu.oauth2.as.response.OAuthASResponse;
import org.apache.oltu.oauth2.common.message.OAuthResponse;
import org.owasp.esapi.errors.EncodingException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
public class OAuth2Controller {

	/**
	 * The only response_type accepted by checkParameter.
	 */
	private static final String CODE = "code";

	@Autowired
	private UserLoginService userLoginService;

	@Autowired
	private OAuth2Service oAuth2Service;

	@RequestMapping(value = "/authorize", method = RequestMethod.GET)
	public Object authorizeGet(HttpServletRequest request, HttpServletResponse response) throws URISyntaxException {
		try {
			OAuthAuthzRequest oauthRequest = new OAuthAuthzRequest(request);
			String client_id = oauthRequest.getClientId();
			String response_type = oauthRequest.getResponseType();
			String redirect_uri = oauthRequest.getRedirectURI();
			// Constructed only to validate the address; a malformed redirect_uri throws
			// MalformedURLException, which maps to its own message.
			new URL(redirect_uri);
			checkParameter(client_id, response_type, redirect_uri);
			String sessionid = request.getSession().getId();
			// The state is the SHA-256 of the session id's first 32 characters keyed by the full
			// id, cut to 20 characters. The same session always yields the same state, so repeated
			// GETs overwrite one cache entry. A session id shorter than 32 characters throws, and
			// the generic catch reports it.
			String state = SHA256Util.getSHA256(sessionid.substring(0, 32), sessionid).substring(0, 20);
			OAuthCache.put_redirect_uri(state, redirect_uri);
			HttpHeaders headers = new HttpHeaders();
			headers.add("Content-Type", "application/json; charset=utf-8");
			headers.add("client_id", oauthRequest.getClientId());
			headers.add("response_type", oauthRequest.getResponseType());
			headers.add("redirect_uri", oauthRequest.getRedirectURI());
			String ip = request.getLocalAddr();
			int port = request.getLocalPort();
			// The login page is addressed by the server's local IP and port; redirect_uri is
			// URL-encoded so it survives as one query value.
			String uri = "http://" + ip + ":" + port + "/fendetor/resources/uap/rbac/login/main/index.html?client_id="
					+ client_id + "&response_type=" + response_type + "&redirect_uri=" + URLEncoder.encode(redirect_uri, "UTF-8")
					+ "&state=" + state;
			headers.setLocation(new URI(uri));
			// The 302 status makes the browser follow the Location header to the login page.
			return new ResponseEntity(headers, HttpStatus.valueOf(HttpServletResponse.SC_FOUND));
		} catch (MalformedURLException | EncodingException e) {
			return ResponseUtil.buildResponse(new BizException("", "redirect_uri参数不合法"));
		} catch (BizException e) {
			return ResponseUtil.buildResponse(e);
		} catch (Exception e) {
			return ResponseUtil.buildResponse(new BizException("", e.getMessage()));
		}
	}

	@RequestMapping(value = "/authorize", method = RequestMethod.POST)
	public Object authorizePost(HttpServletRequest request, @RequestBody String json) {
		try {
			OAuthAuthzRequest oauthRequest = new OAuthAuthzRequest(request);
			String client_id = oauthRequest.getClientId();
			String response_type = oauthRequest.getResponseType();
			String redirect_uri = oauthRequest.getRedirectURI();
			String state = oauthRequest.getState();
			checkParameter(client_id, response_type, redirect_uri);
			// 校验防redirect_uri参数被篡改：state须为GET /authorize所发，且对应同一重定向地址
			if (StringUtils.isBlank(state) || !redirect_uri.equals(OAuthCache.get_redirect_uri(state))) {
				throw new BizException("", "redirect_uri被篡改");
			}
			if (StringUtils.isEmpty(json)) {
				throw new BizException("", "登录失败");
			}
			Gson gson = new GsonBuilder().create();
			// The login form is expected to map onto UserLoginVO; a successful login fills
			// login_token.
			UserLoginVO userLoginVO = gson.fromJson(json, UserLoginVO.class);
			userLoginService.login(userLoginVO);
			if (userLoginVO.getLogin_token() == null) {
				throw new BizException("", "登录失败");
			}
			// The state is removed only after a successful login, so a failed attempt can be
			// retried with the same state.
			OAuthCache.remove_redirect_uri(state);
			String authorizationCode = oAuth2Service.createCode(userLoginVO, redirect_uri, client_id);
			// 构建OAuthResponse
			OAuthResponse response = OAuthASResponse.authorizationResponse(request, HttpServletResponse.SC_MOVED_TEMPORARILY)
					.setCode(authorizationCode)
					.location(redirect_uri).buildQueryMessage();
			// Oltu appends the code as a query parameter to redirect_uri, and that location is
			// returned with the 302 status.
			return ResponseUtil.buildResponseForRedirect(response.getLocationUri(), response.getResponseStatus());
		} catch (BizException e) {
			return ResponseUtil.buildResponse(e);
		} catch (Exception e) {
			return ResponseUtil.buildResponse(new BizException("", e.getMessage()));
		}

	}

	/**
	 * 检查参数合法性
	 */
	private void checkParameter(String client_id, String response_type, String redirect_uri) throws Exception {
		// Checked in this order: response_type, then a non-empty redirect_uri, then registration
		// of client_id, so the first failure decides the message.
		if (!CODE.equals(response_type)) {
			throw new BizException("", "response_type只支持code，授权码模式");
		}
		if (StringUtils.isEmpty(redirect_uri)) {
			throw new BizException("", "重定向地址不能为空");
		}
		// 根据传递的client_id查询授权信息
		ThirdAppVO thirdAppVO = getThirdAppService().getThirdAppInfoByAppId(client_id);
		if (thirdAppVO == null) {
			throw new BizException("", "应用未被授权");
		}
	}

	private IThirdAppService getThirdAppService() {
		return NCLocator.getInstance().lookup(IThirdAppService.class);
	}

}
