/*
 * Stand-in for the host platform: the host API that TestAPIDemo calls. It answers, as a JSON list,
 * the rows of table tmbd_nonbankfin whose columns equal the fields of the posted JSON object (every
 * row for {}); a field that is no column matches no row.
 */
package fendetor.host;

import com.google.gson.Gson;

import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import nc.bs.dao.BaseDAO;
import nc.bs.dao.DAOException;

@Path("tmpub/tmbd/nonbankfin")
public class NonBankFinResource {

	private static final List<String> COLUMNS = List.of("pk_nonbankfin", "code", "name", "pk_group");

	@POST
	@Path("queryall")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON + ";charset=UTF-8")
	public String queryall(String json) throws DAOException {
		Map<?, ?> filter = json == null || json.trim().isEmpty() ? Map.of() : new Gson().fromJson(json, Map.class);
		StringBuilder sql = new StringBuilder("select * from tmbd_nonbankfin where 1=1");
		List<Object> params = new ArrayList<Object>();
		for (Map.Entry<?, ?> field : filter.entrySet()) {
			String column = String.valueOf(field.getKey()).toLowerCase();
			if (!COLUMNS.contains(column)) {
				return "[]";
			}
			sql.append(" and ").append(column).append(" = ?");
			params.add(String.valueOf(field.getValue()));
		}
		Object rows = new BaseDAO().executeQuery(sql.append(" order by code").toString(), rs -> {
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			ResultSetMetaData meta = rs.getMetaData();
			while (rs.next()) {
				Map<String, String> row = new LinkedHashMap<String, String>();
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					row.put(meta.getColumnLabel(i).toLowerCase(), rs.getString(i));
				}
				list.add(row);
			}
			return list;
		}, params.toArray());
		return new Gson().toJson(rows);
	}
}
