/*
 * Stand-in for the host platform: lets the module's JAX-RS resources take and return
 * org.json.JSONString as UTF-8 JSON text.
 */
package fendetor.host;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

import javax.ws.rs.Consumes;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyReader;
import javax.ws.rs.ext.MessageBodyWriter;
import javax.ws.rs.ext.Provider;

import org.json.JSONString;

@Provider
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
public class JSONStringProvider implements MessageBodyReader<JSONString>, MessageBodyWriter<JSONString> {

	@Override
	public boolean isReadable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
		return type == JSONString.class;
	}

	@Override
	public JSONString readFrom(Class<JSONString> type, Type genericType, Annotation[] annotations, MediaType mediaType,
			MultivaluedMap<String, String> headers, InputStream in) throws IOException {
		String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		return () -> text;
	}

	@Override
	public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
		return JSONString.class.isAssignableFrom(type);
	}

	@Override
	public void writeTo(JSONString value, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType,
			MultivaluedMap<String, Object> headers, OutputStream out) throws IOException {
		headers.putSingle("Content-Type", "application/json;charset=UTF-8");
		out.write(value.toJSONString().getBytes(StandardCharsets.UTF_8));
	}
}
