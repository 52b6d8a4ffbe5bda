/*
 * Stand-in for the host platform: one JDBC connection of a data source, optionally in a
 * transaction that closeAll commits.
 */
package nc.jdbc.framework;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import nc.jdbc.framework.exception.DbException;

public class JdbcSession {

	private final Connection connection;

	JdbcSession(Connection connection) {
		this.connection = connection;
	}

	public Connection getConnection() {
		return connection;
	}

	public void createTransaction() throws DbException {
		try {
			connection.setAutoCommit(false);
		} catch (SQLException e) {
			throw new DbException(e.getMessage(), e);
		}
	}

	public int executeUpdate(String sql, Object... params) throws DbException {
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			return ps.executeUpdate();
		} catch (SQLException e) {
			throw new DbException(e.getMessage(), e);
		}
	}

	public void closeAll() {
		try {
			if (!connection.getAutoCommit()) {
				connection.commit();
			}
			connection.close();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
