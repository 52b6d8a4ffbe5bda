/*
 * Stand-in for the host platform: the host's string helpers, handed on to commons-lang3.
 */
package fendetor.commons.lang;

public class StringUtils extends org.apache.commons.lang3.StringUtils {
}
