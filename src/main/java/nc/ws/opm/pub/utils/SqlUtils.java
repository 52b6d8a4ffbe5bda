/*
 * Builds the parenthesised part of an SQL in condition from primary keys: a literal list for small
 * arrays, or a subquery over a temporary table that dropTempTable removes.
 */
package nc.ws.opm.pub.utils;

import java.util.Arrays;
import java.util.stream.Collectors;

import nc.jdbc.framework.JdbcSession;
import nc.jdbc.framework.exception.DbException;

/**
 * in 条件：主键数达到500时写入临时表 TEMP_OPM_前缀，用后由调用方删除
 */
public class SqlUtils {

	private static final int IN_LIST_LIMIT = 500;

	private static final String TEMP_TABLE_PREFIX = "TEMP_OPM_";

	public static String getInSql(String[] pks, String tempPrefix, JdbcSession session) throws DbException {
		// Below 500 keys, each key is quoted with its single quotes doubled, so {"a", "b'c"} gives
		// ('a','b''c'); an empty array gives (), and a null element throws NullPointerException.
		if (pks.length < IN_LIST_LIMIT) {
			return Arrays.stream(pks).map(pk -> "'" + pk.replace("'", "''") + "'").collect(Collectors.joining(",", "(", ")"));
		}
		// From 500 keys on, the table is named TEMP_OPM_ plus tempPrefix, and the caller must pass
		// that full name to dropTempTable.
		String table = TEMP_TABLE_PREFIX + tempPrefix;
		session.executeUpdate("create table " + table + " (id varchar(50))");
		for (String pk : pks) {
			session.executeUpdate("insert into " + table + " (id) values (?)", pk);
		}
		return "(select id from " + table + ")";
	}

	public static void dropTempTable(String tableName, JdbcSession session) throws DbException {
		session.executeUpdate("drop table if exists " + tableName);
	}
}
