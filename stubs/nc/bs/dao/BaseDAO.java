/*
 * Stand-in for the host platform: reads and writes value objects through JDBC on the H2 database
 * of a data source (the current one of the invocation, or a named one). Fields map to the table's
 * columns by name, case-insensitively; UF types are stored as their text, and a value object's own
 * ts is stored as given. New primary keys are 20 characters.
 */
package nc.bs.dao;

import java.lang.reflect.Field;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import fendetor.host.DataSources;
import nc.bs.framework.common.InvocationInfoProxy;
import nc.jdbc.framework.processor.BeanListProcessor;
import nc.jdbc.framework.processor.ResultSetProcessor;
import nc.vo.pub.SuperVO;
import nc.vo.pub.lang.UFBoolean;
import nc.vo.pub.lang.UFDate;
import nc.vo.pub.lang.UFDateTime;

public class BaseDAO {

	/** The database type this host reports: H2 runs in SQL Server mode. */
	public static final int SQLSERVER = 2;

	private static final String PK_CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	private static final SecureRandom RANDOM = new SecureRandom();

	private static final Map<String, List<String>> COLUMNS = new ConcurrentHashMap<String, List<String>>();

	private final String dataSource;

	public BaseDAO() {
		this(null);
	}

	public BaseDAO(String dataSource) {
		this.dataSource = dataSource;
	}

	public Connection getConnection() throws SQLException {
		return DataSources.getConnection(dataSource != null ? dataSource : InvocationInfoProxy.getInstance().getUserDataSource());
	}

	public static String newPk() {
		StringBuilder sb = new StringBuilder(20);
		for (int i = 0; i < 20; i++) {
			sb.append(PK_CHARS.charAt(RANDOM.nextInt(PK_CHARS.length())));
		}
		return sb.toString();
	}

	public String insertVOWithPK(SuperVO vo) throws DAOException {
		return insertVOArrayWithPK(new SuperVO[] { vo })[0];
	}

	public String[] insertVOList(List<? extends SuperVO> vos) throws DAOException {
		return insertVOArrayWithPK(vos.toArray(new SuperVO[0]));
	}

	public String[] insertVOArrayWithPK(SuperVO[] vos) throws DAOException {
		String[] pks = new String[vos.length];
		try (Connection con = getConnection()) {
			for (int i = 0; i < vos.length; i++) {
				SuperVO vo = vos[i];
				List<String> cols = columns(con, vo.getTableName());
				vo.setPrimaryKey(newPk());
				pks[i] = vo.getPrimaryKey();
				List<Object> values = new ArrayList<Object>();
				StringBuilder names = new StringBuilder();
				StringBuilder marks = new StringBuilder();
				for (String col : cols) {
					Field f = SuperVO.findField(vo.getClass(), col);
					if (f != null) {
						names.append(names.length() == 0 ? "" : ",").append(col);
						marks.append(marks.length() == 0 ? "?" : ",?");
						values.add(toColumnValue(f.get(vo)));
					}
				}
				update(con, "insert into " + vo.getTableName() + " (" + names + ") values (" + marks + ")", values.toArray());
			}
		} catch (SQLException | IllegalAccessException e) {
			throw new DAOException(e.getMessage(), e);
		}
		return pks;
	}

	public int updateVO(SuperVO vo) throws DAOException {
		try (Connection con = getConnection()) {
			List<Object> values = new ArrayList<Object>();
			StringBuilder sets = new StringBuilder();
			for (String col : columns(con, vo.getTableName())) {
				Field f = SuperVO.findField(vo.getClass(), col);
				if (f != null && !col.equalsIgnoreCase(vo.getPKFieldName())) {
					sets.append(sets.length() == 0 ? "" : ",").append(col).append("=?");
					values.add(toColumnValue(f.get(vo)));
				}
			}
			values.add(vo.getPrimaryKey());
			return update(con, "update " + vo.getTableName() + " set " + sets + " where " + vo.getPKFieldName() + "=?", values.toArray());
		} catch (SQLException | IllegalAccessException e) {
			throw new DAOException(e.getMessage(), e);
		}
	}

	public void deleteByPK(Class<?> clazz, String pk) throws DAOException {
		SuperVO vo = newVO(clazz);
		execute("delete from " + vo.getTableName() + " where " + vo.getPKFieldName() + "=?", pk);
	}

	public void deleteByClause(Class<?> clazz, String clause) throws DAOException {
		execute("delete from " + newVO(clazz).getTableName() + where(clause));
	}

	public void deleteVOArray(SuperVO[] vos) throws DAOException {
		for (SuperVO vo : vos) {
			execute("delete from " + vo.getTableName() + " where " + vo.getPKFieldName() + "=?", vo.getPrimaryKey());
		}
	}

	public Object retrieveByPK(Class<?> clazz, String pk) throws DAOException {
		SuperVO vo = newVO(clazz);
		List<?> list = (List<?>) executeQuery("select * from " + vo.getTableName() + " where " + vo.getPKFieldName() + "=?",
				new BeanListProcessor(clazz), pk);
		return list.isEmpty() ? null : list.get(0);
	}

	public Collection<?> retrieveByClause(Class<?> clazz, String clause) throws DAOException {
		return (Collection<?>) executeQuery("select * from " + newVO(clazz).getTableName() + where(clause), new BeanListProcessor(clazz));
	}

	public Collection<?> retrieveAll(Class<?> clazz) throws DAOException {
		return retrieveByClause(clazz, null);
	}

	/** Runs a query whose ? marks take the given values. */
	public Object executeQuery(String sql, ResultSetProcessor processor, Object... params) throws DAOException {
		try (Connection con = getConnection(); PreparedStatement ps = prepare(con, sql, params); ResultSet rs = ps.executeQuery()) {
			return processor.handleResultSet(rs);
		} catch (SQLException e) {
			throw new DAOException(e.getMessage(), e);
		}
	}

	/**
	 * Always SQLSERVER in this stub, whatever database the data source points at; the platform's
	 * BaseDAO reports the type of the database that is actually behind its data source.
	 */
	public int getDBType() {
		return SQLSERVER;
	}

	private void execute(String sql, Object... params) throws DAOException {
		try (Connection con = getConnection()) {
			update(con, sql, params);
		} catch (SQLException e) {
			throw new DAOException(e.getMessage(), e);
		}
	}

	private static int update(Connection con, String sql, Object... params) throws SQLException {
		try (PreparedStatement ps = prepare(con, sql, params)) {
			return ps.executeUpdate();
		}
	}

	private static PreparedStatement prepare(Connection con, String sql, Object... params) throws SQLException {
		PreparedStatement ps = con.prepareStatement(sql);
		for (int i = 0; i < params.length; i++) {
			ps.setObject(i + 1, params[i]);
		}
		return ps;
	}

	private static String where(String clause) {
		if (clause == null || clause.trim().isEmpty()) {
			return "";
		}
		return clause.trim().toLowerCase().startsWith("where") ? " " + clause : " where " + clause;
	}

	private static List<String> columns(Connection con, String table) throws SQLException {
		List<String> cols = COLUMNS.get(table.toUpperCase());
		if (cols == null) {
			cols = new ArrayList<String>();
			try (Statement st = con.createStatement(); ResultSet rs = st.executeQuery("select * from " + table + " where 1=0")) {
				ResultSetMetaData meta = rs.getMetaData();
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					cols.add(meta.getColumnName(i));
				}
			}
			COLUMNS.put(table.toUpperCase(), cols);
		}
		return cols;
	}

	private static Object toColumnValue(Object value) {
		if (value instanceof UFDateTime || value instanceof UFDate || value instanceof UFBoolean) {
			return value.toString();
		}
		return value == null || value instanceof Number || value instanceof String ? value : String.valueOf(value);
	}

	private static SuperVO newVO(Class<?> clazz) throws DAOException {
		try {
			return (SuperVO) clazz.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new DAOException(e.getMessage(), e);
		}
	}
}
