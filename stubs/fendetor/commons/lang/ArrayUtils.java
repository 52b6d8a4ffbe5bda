/*
 * Stand-in for the host platform: the host's array helpers, handed on to commons-lang3.
 */
package fendetor.commons.lang;

public class ArrayUtils extends org.apache.commons.lang3.ArrayUtils {
}
