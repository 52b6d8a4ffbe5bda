/*
 * Stand-in for the host platform: value-object queries on one JdbcSession of a data source.
 */
package nc.jdbc.framework;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;

import fendetor.host.DataSources;
import nc.bs.framework.common.InvocationInfoProxy;
import nc.jdbc.framework.exception.DbException;
import nc.jdbc.framework.processor.BeanListProcessor;
import nc.vo.pub.SuperVO;

public class PersistenceManager {

	private final JdbcSession session;

	private PersistenceManager(JdbcSession session) {
		this.session = session;
	}

	public static PersistenceManager getInstance() throws DbException {
		return getInstance(InvocationInfoProxy.getInstance().getUserDataSource());
	}

	public static PersistenceManager getInstance(String dataSource) throws DbException {
		try {
			return new PersistenceManager(new JdbcSession(DataSources.getConnection(dataSource)));
		} catch (SQLException e) {
			throw new DbException(e.getMessage(), e);
		}
	}

	public JdbcSession getJdbcSession() {
		return session;
	}

	public Collection<?> retrieveByClause(Class<?> clazz, String clause) throws DbException {
		try {
			String table = ((SuperVO) clazz.getDeclaredConstructor().newInstance()).getTableName();
			try (PreparedStatement ps = session.getConnection().prepareStatement("select * from " + table + " where " + clause);
					ResultSet rs = ps.executeQuery()) {
				return (Collection<?>) new BeanListProcessor(clazz).handleResultSet(rs);
			}
		} catch (SQLException | ReflectiveOperationException e) {
			throw new DbException(e.getMessage(), e);
		}
	}
}
