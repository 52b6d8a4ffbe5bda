/*
 * Stand-in for the host platform: one H2 database per data source name, as files in the folder of
 * host setting "data" (or at the JDBC URL pattern of host setting "jdbcUrl", %s the name), opened
 * with AUTO_SERVER so that a second process can read them while the server runs.
 * A database that lacks them gets the module's schema (opm-schema.sql) and the host's tables and
 * seed (host-schema.sql, host-seed.sql) on its first connection in this process.
 */
package fendetor.host;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DataSources {

	private static final Set<String> READY = ConcurrentHashMap.newKeySet();

	public static Connection getConnection(String dataSource) throws SQLException {
		Properties login = new Properties();
		login.setProperty("user", "sa");
		String url = HostConfig.get("jdbcUrl") != null ? String.format(HostConfig.get("jdbcUrl"), dataSource)
				: "jdbc:h2:file:" + new File(HostConfig.get("data"), dataSource).getAbsolutePath() + ";MODE=MSSQLServer;DB_CLOSE_DELAY=-1;AUTO_SERVER=TRUE";
		Connection con = org.h2.Driver.load().connect(url, login);
		if (READY.add(dataSource)) {
			synchronized (DataSources.class) {
				try (Statement st = con.createStatement()) {
					if (!hasTable(con, "SM_USER")) {
						st.execute("RUNSCRIPT FROM 'classpath:/host-schema.sql'");
						st.execute("RUNSCRIPT FROM 'classpath:/host-seed.sql'");
					}
					if (!hasTable(con, "OPM_THIRDAPP")) {
						st.execute("RUNSCRIPT FROM 'classpath:/opm-schema.sql'");
					}
				} catch (SQLException e) {
					READY.remove(dataSource);
					con.close();
					throw e;
				}
			}
		}
		return con;
	}

	private static boolean hasTable(Connection con, String table) throws SQLException {
		try (ResultSet rs = con.getMetaData().getTables(null, null, table, null)) {
			return rs.next();
		}
	}
}
