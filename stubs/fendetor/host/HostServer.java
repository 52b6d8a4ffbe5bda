/*
 * Stand-in for the host platform: the server that loads the module. Embedded Tomcat 9, root
 * context, with the module's Spring MVC controllers under /fendetor/opm (and the two token URLs),
 * its JAX-RS resources under /fendetor/api behind the host's API gateway, and the host's sign-in
 * action at /fendetor/signin. Port: host setting "port" (default 8080); 0 takes a free one.
 */
package fendetor.host;

import java.io.IOException;
import java.nio.file.Files;

import javax.servlet.Filter;

import org.apache.catalina.Context;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.descriptor.web.FilterDef;
import org.apache.tomcat.util.descriptor.web.FilterMap;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.servlet.ServletContainer;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;
import org.springframework.web.servlet.DispatcherServlet;

import fendetor.ws.opm.core.filter.OpenCloudLoginFilter;
import fendetor.ws.opm.core.filter.OpenCloudOAuthFilter;
import nc.bs.framework.common.InvocationInfoProxy;

public class HostServer {

	public static final String SIGN_IN = "/fendetor/signin";

	public static void main(String[] args) throws Exception {
		Tomcat tomcat = start(Integer.parseInt(HostConfig.get("port")));
		System.out.println("Host started on http://localhost:" + tomcat.getConnector().getLocalPort() + " (Ctrl+C stops it)");
		tomcat.getServer().await();
	}

	public static Tomcat start(int port) throws IOException, LifecycleException {
		Tomcat tomcat = new Tomcat();
		tomcat.setBaseDir(Files.createTempDirectory("host-tomcat").toString());
		tomcat.setPort(port);
		tomcat.getConnector();
		tomcat.getServer().setParentClassLoader(HostServer.class.getClassLoader());
		Context ctx = tomcat.addContext("", null);
		ctx.setRequestCharacterEncoding("UTF-8");
		ctx.setResponseCharacterEncoding("UTF-8");

		AnnotationConfigWebApplicationContext spring = new AnnotationConfigWebApplicationContext();
		spring.register(HostMvcConfig.class);
		Tomcat.addServlet(ctx, "opm", new DispatcherServlet(spring)).setLoadOnStartup(1);
		ctx.addServletMappingDecoded("/fendetor/opm/*", "opm");
		ctx.addServletMappingDecoded("/fendetor/opm/accesstoken", "opm");
		ctx.addServletMappingDecoded("/opm/accesstoken", "opm");

		ResourceConfig api = new ResourceConfig().packages("fendetor.openapi").register(JSONStringProvider.class)
				.register(NonBankFinResource.class);
		Tomcat.addServlet(ctx, "api", new ServletContainer(api)).setLoadOnStartup(1);
		ctx.addServletMappingDecoded("/fendetor/api/*", "api");

		Tomcat.addServlet(ctx, "signin", new SignInServlet());
		ctx.addServletMappingDecoded(SIGN_IN, "signin");

		addFilter(ctx, "invocation", (req, res, chain) -> {
			InvocationInfoProxy.getInstance().reset();
			chain.doFilter(req, res);
		}, "/*");
		addFilter(ctx, "opmLogin", new OpenCloudLoginFilter(), "/fendetor/opm/*");
		addFilter(ctx, "oauth", new OpenCloudOAuthFilter(), SIGN_IN);
		addFilter(ctx, "gateway", new ApiGatewayFilter(), "/fendetor/api/*");

		tomcat.start();
		return tomcat;
	}

	private static void addFilter(Context ctx, String name, Filter filter, String pattern) {
		FilterDef def = new FilterDef();
		def.setFilterName(name);
		def.setFilter(filter);
		ctx.addFilterDef(def);
		FilterMap map = new FilterMap();
		map.setFilterName(name);
		map.addURLPatternDecoded(pattern);
		ctx.addFilterMap(map);
	}
}
