/*
 * Turns controller results into replies: any Exception becomes error JSON through ResultMessage,
 * and anything else, null included, becomes success JSON wrapping it. Redirects carry a Location
 * header and the given status.
 */
package nc.ws.opm.pub.utils.result;

import java.net.URI;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

/**
 * 控制器的返回：JSON文本作为响应体，重定向为带Location的ResponseEntity
 */
public class ResponseUtil {

	public static String buildResponse(Object data) {
		if (data instanceof Exception) {
			return ResultMessage.exceptionToJSON((Exception) data);
		}
		return ResultMessage.toJSON(data);
	}

	public static ResponseEntity<Object> buildResponseForRedirect(String uri, int status) {
		HttpHeaders headers = new HttpHeaders();
		// URI.create throws IllegalArgumentException for a malformed uri, and HttpStatus.valueOf
		// does the same for an unknown status code such as 299.
		headers.setLocation(URI.create(uri));
		return new ResponseEntity<Object>(headers, HttpStatus.valueOf(status));
	}
}
