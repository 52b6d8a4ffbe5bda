/*
 * Stand-in for the host platform: encodes a value for use inside a quoted SQL literal.
 */
package nc.bs.uap.util.sec.esapi;

public class UAPESAPI {

	public static String sqlEncode(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
