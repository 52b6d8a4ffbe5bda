/*
 * Stand-in for the host platform: the host's Spring MVC setup for the module. Every @Controller and
 * @Service under nc.ws.opm; a handler's return value is the response body (a String as written,
 * a ResponseEntity as built), UTF-8 in and out.
 */
package fendetor.host;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.MethodParameter;
import org.springframework.http.HttpEntity;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.HandlerMethodReturnValueHandler;
import org.springframework.web.method.support.ModelAndViewContainer;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerAdapter;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

@Configuration
@ComponentScan("nc.ws.opm")
public class HostMvcConfig {

	@Bean
	public RequestMappingHandlerMapping requestMappingHandlerMapping() {
		return new RequestMappingHandlerMapping();
	}

	@Bean
	public RequestMappingHandlerAdapter requestMappingHandlerAdapter() {
		RequestMappingHandlerAdapter adapter = new RequestMappingHandlerAdapter() {
			@Override
			public void afterPropertiesSet() {
				super.afterPropertiesSet();
				List<HandlerMethodReturnValueHandler> handlers = new ArrayList<HandlerMethodReturnValueHandler>(getReturnValueHandlers());
				handlers.add(0, new BodyReturnValueHandler());
				setReturnValueHandlers(handlers);
			}
		};
		adapter.setMessageConverters(Collections.singletonList(new StringHttpMessageConverter(StandardCharsets.UTF_8)));
		return adapter;
	}

	/** Writes any return value but a ResponseEntity as the body, unless the handler wrote one itself. */
	static class BodyReturnValueHandler implements HandlerMethodReturnValueHandler {

		@Override
		public boolean supportsReturnType(MethodParameter returnType) {
			return !HttpEntity.class.isAssignableFrom(returnType.getParameterType());
		}

		@Override
		public void handleReturnValue(Object value, MethodParameter returnType, ModelAndViewContainer mav, NativeWebRequest request)
				throws Exception {
			mav.setRequestHandled(true);
			HttpServletResponse res = request.getNativeResponse(HttpServletResponse.class);
			if (value != null && !res.isCommitted()) {
				res.setContentType("application/json;charset=UTF-8");
				res.getWriter().write(String.valueOf(value));
			}
		}
	}
}
