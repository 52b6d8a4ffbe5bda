/*
 * Exposes a POST endpoint that reports, for each usable business center, its name, the database
 * type of its data source and the code of its root group. It fetches every business center record
 * through the service locator and skips those coded develop or 0000 and those whose expiry date is
 * before today. For each remaining center with a data source, it opens a DAO on that data source
 * to read the database type and query org_group. Results are keyed by center code. A
 * BusinessException from the lookup or queries is returned as an exception JSON, and an empty or
 * null center list yields a fixed "not support" map.
 */
package fendetor.openapi.opm.common;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import nc.bcmanage.bs.IBusiCenterManageService;
import nc.bcmanage.vo.BusiCenterVO;
import nc.bs.dao.BaseDAO;
import nc.bs.framework.common.NCLocator;
import nc.jdbc.framework.processor.ResultSetProcessor;
import nc.vo.pub.BusinessException;
import nc.vo.pub.lang.UFDate;

import fendetor.api.rest.utils.ResultMessageUtil;
import fendetor.ws.rest.resource.AbstractNCCRestResource;

import org.apache.commons.lang3.ArrayUtils;
import org.json.JSONString;

@Path("opm/common")
public class BusinessCenterResource extends AbstractNCCRestResource{

    /**
     * 获取当前环境业务中心信息
     * @return result
     */
    @POST
    @Path("getBusinessCenter")
    @Consumes({ MediaType.APPLICATION_JSON })
    @Produces({ MediaType.APPLICATION_JSON })
    public JSONString getBusinessCenter() {
        // Fallback body, returned only when the service gives back a null or empty array.
        Map<String,String> emptymap = new HashMap<String,String>();
        emptymap.put("errCode", "not support");
        try {
            // The service is looked up on every call, so each request sees the current set of
            // business centers.
            BusiCenterVO[] busicentvo = NCLocator.getInstance().lookup(IBusiCenterManageService.class).getBusiCenterVOs();
            Map<String, Map<String,String>> busicenter = new HashMap<String, Map<String,String>>();
            if(!ArrayUtils.isEmpty(busicentvo)) {
                for (int i = 0; i < busicentvo.length; i++) {
                    BusiCenterVO vo = busicentvo[i];
                    Map<String,String> map = new HashMap<String,String>();
                    // The comparison uses before, so a center whose expiry date is today is still
                    // listed, and code matching is case-insensitive (for example DEVELOP is
                    // skipped too).
                    if(!"develop".equalsIgnoreCase(vo.getCode()) && !"0000".equalsIgnoreCase(vo.getCode()) && !vo.getExpireDate().before(new UFDate())) {
                        String datasource = vo.getDataSourceName();
                        if(datasource != null) {
                            // Each center gets its own DAO bound to that center's data source, so
                            // the type and group query describe that center rather than the
                            // current one.
                            BaseDAO dao = new BaseDAO(datasource);
                            String dbtype = String.valueOf(dao.getDBType());
                            // Rows with PK_FATHERGROUP '~' are taken as root groups; only the
                            // first row read is used, so with several matches the result depends
                            // on database row order.
                            String groupcode = (String) dao.executeQuery("select code from org_group where PK_FATHERGROUP='~'",
                                    new ResultSetProcessor() {
                                        @Override
                                        public Object handleResultSet(ResultSet rs) throws SQLException {
                                            // A single next call reads at most one row, and null
                                            // is returned when there is none, which leaves
                                            // groupcode null in the output.
                                            if (rs.next()) {
                                                return rs.getString(1);
                                            }
                                            return null;
                                        }
                                    });
                            map.put("acctname", vo.getName());
                            map.put("groupcode", groupcode);
                            map.put("dbtype", dbtype);
                            // Keys are the raw center codes, so two centers with the same code
                            // leave only the last one.
                            busicenter.put(vo.getCode(), map);
                        }
                    }
                }
                // Reached for any non-empty array, so if every center is filtered out the result
                // is an empty object rather than the error map.
                return ResultMessageUtil.toJSON(busicenter);
            }
        } catch (BusinessException e) {
            return ResultMessageUtil.exceptionToJSON(e);
        }
        return ResultMessageUtil.toJSON(emptymap);
    }
    @Override
    public String getModule() {
        // No module name is reported for this resource.
        return null;
    }
}
