/*
 * Decodes Base64 text, which may contain line breaks, inflates it as gzip and reads the result as
 * UTF-8; try-with-resources closes the stream.
 */
package nc.ws.opm.pub.utils.security.compress;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.GZIPInputStream;

/**
 * 压缩工具
 */
public class CompressUtil {

	private CompressUtil() {
	}

	/**
	 * gzip解压缩
	 * 
	 * @param text
	 *            gzip数据的Base64文本（可含换行）
	 * @return 解压后的UTF-8文本
	 * @throws IOException
	 */
	public static String gzipDecompress(String text) throws IOException {
		byte[] data = Base64.getMimeDecoder().decode(text);
		try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
			// readAllBytes holds the whole decompressed output in memory.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

}
