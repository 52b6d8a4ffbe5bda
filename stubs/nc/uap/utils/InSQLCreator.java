/*
 * Stand-in for the host platform: the quoted list of values inside an SQL "in (...)".
 */
package nc.uap.utils;

import java.util.Arrays;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class InSQLCreator {

	public String getInSQL(String[] values) {
		return getInSQL(values, false);
	}

	public String getInSQL(String[] values, boolean distinct) {
		Stream<String> stream = Arrays.stream(values);
		if (distinct) {
			stream = stream.distinct();
		}
		return stream.map(v -> "'" + v.replace("'", "''") + "'").collect(Collectors.joining(","));
	}
}
