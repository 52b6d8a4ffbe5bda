/*
 * Captures a response body in memory: getOutputStream and getWriter both write into one shared
 * byte buffer instead of the wrapped response, and getBody decodes that buffer. The writer and its
 * charset are fixed on the first getWriter call. Byte writes flush the writer first, so text and
 * bytes land in the order they were written.
 */
package nc.ws.opm.pub.utils.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * 截取响应体的响应包装类。
 * Whatever downstream writes through getOutputStream() or getWriter() goes into a buffer instead
 * of the real response; getBody() returns it as text. The charset is the response's character
 * encoding, or UTF-8 when none is set or it is the servlet default ISO-8859-1.
 */
public abstract class BodyHttpServletResponseAbstractWrapper extends HttpServletResponseWrapper {

	// 截取的响应内容
	private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

	private ServletOutputStream outputStream;

	private PrintWriter writer;

	// getWriter时确定的字符集
	private Charset writerCharset;

	public BodyHttpServletResponseAbstractWrapper(HttpServletResponse response) {
		super(response);
	}

	@Override
	public ServletOutputStream getOutputStream() throws IOException {
		// Created on first use and then reused, so every caller gets the same stream; nothing here
		// stops a caller from using both this stream and getWriter.
		if (outputStream == null) {
			outputStream = new BufferServletOutputStream();
		}
		return outputStream;
	}

	@Override
	public PrintWriter getWriter() throws IOException {
		if (writer == null) {
			// The charset is captured now, so an encoding set afterwards changes neither the
			// writer nor how getBody decodes.
			writerCharset = getCharset();
			writer = new PrintWriter(new OutputStreamWriter(buffer, writerCharset));
		}
		return writer;
	}

	/**
	 * 返回截取的响应内容（先刷新writer）
	 * 
	 * @return
	 */
	public String getBody() {
		if (writer != null) {
			// Text still held in the PrintWriter's encoder is not in the buffer until it is
			// flushed.
			writer.flush();
		}
		// When no writer was ever created, the charset is read at the moment getBody is called.
		Charset charset = writerCharset != null ? writerCharset : getCharset();
		return new String(buffer.toByteArray(), charset);
	}

	/**
	 * 响应的字符集，未设置或为默认的ISO-8859-1时使用UTF-8
	 */
	private Charset getCharset() {
		String encoding = getCharacterEncoding();
		// Null, blank or "iso-8859-1" all give UTF-8, while "GBK" gives GBK.
		if (encoding == null || encoding.trim().isEmpty() || "ISO-8859-1".equalsIgnoreCase(encoding.trim())) {
			return StandardCharsets.UTF_8;
		}
		try {
			return Charset.forName(encoding.trim());
		} catch (IllegalArgumentException e) {
			// An illegal or unsupported name also falls back to UTF-8, since both exceptions
			// extend IllegalArgumentException.
			return StandardCharsets.UTF_8;
		}
	}

	/**
	 * 写入缓冲区的输出流
	 */
	private class BufferServletOutputStream extends ServletOutputStream {

		@Override
		public void write(int b) throws IOException {
			flushWriter();
			buffer.write(b);
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			flushWriter();
			buffer.write(b, off, len);
		}

		@Override
		public boolean isReady() {
			// Writes go to memory and never block, so the stream is always ready and the listener
			// goes unused.
			return true;
		}

		@Override
		public void setWriteListener(WriteListener writeListener) {
		}

		// 同时使用writer和输出流时保持写入顺序
		private void flushWriter() {
			if (writer != null) {
				writer.flush();
			}
		}
	}

}
