/*
 * Exposes a POST endpoint that deserializes a ThirdAppVO from the request JSON and registers it
 * through the third-app service. It returns the registered record with its primary key cleared.
 * Deserialization runs outside the try block, so a malformed body is not turned into an exception
 * JSON, while any exception from registration is.
 */
package fendetor.openapi.opm.thirdapp;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import nc.bs.framework.common.NCLocator;
import nc.ws.opm.thirdapp.service.IThirdAppService;
import nc.ws.opm.thirdapp.vo.ThirdAppVO;

import fendetor.api.rest.utils.NCCRestUtils;
import fendetor.api.rest.utils.ResultMessageUtil;
import fendetor.ws.rest.resource.AbstractNCCRestResource;

import org.json.JSONString;

@Path("opm/thirdapp")
public class ThirdappResources extends AbstractNCCRestResource {
    /**
     * 插入应用注册信息
     *
     * @return result
     */
    @POST
    @Path("insertapp")
    @Consumes({ MediaType.APPLICATION_JSON })
    @Produces({ MediaType.APPLICATION_JSON })
    public JSONString insertapp(JSONString json) {
        ThirdAppVO vo = (ThirdAppVO) NCCRestUtils.fromJson(json.toJSONString(), ThirdAppVO.class);
        try {
            // The service is resolved per call through getService, so no instance is held by the
            // resource.
            ThirdAppVO registvo = getService().registApp4Ublinker(vo);
            // Clearing the key on the returned object keeps the primary key out of the response
            // body.
            registvo.setPk_thirdapp(null);
            return ResultMessageUtil.toJSON(registvo);
        } catch (Exception e) {
            return ResultMessageUtil.exceptionToJSON(e);
        }
    }

    /**
     * Looks up the service on every call instead of caching it in a field.
     */
    private static IThirdAppService getService() {
        return NCLocator.getInstance().lookup(IThirdAppService.class);
    }

    @Override
    public String getModule() {
        // No module name is reported for this resource.
        return null;
    }
}
