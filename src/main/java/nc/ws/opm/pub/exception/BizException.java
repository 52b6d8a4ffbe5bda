/*
 * A BusinessException that can also carry an error code string, which
 * ResultMessage.exceptionToJSON puts into the reply's code field.
 */
package nc.ws.opm.pub.exception;

import nc.vo.pub.BusinessException;

/**
 * 开放平台业务异常，错误码随异常带到返回的错误JSON中
 */
public class BizException extends BusinessException {

	private static final long serialVersionUID = 1L;

	public BizException(String message) {
		super(message);
	}

	public BizException(String code, String message) {
		super(message);
		setErrorCodeString(code);
	}
}
