/*
 * Contract behind the login endpoints: authenticate a user, and list business centers and groups.
 */
package nc.ws.opm.login.service;

import nc.bcmanage.vo.BusiCenterVO;
import nc.vo.org.GroupVO;
import nc.ws.opm.login.vo.LoginInfo;

public interface ILoginService   {

		public Object login(LoginInfo loginInfo)  throws Exception;
	
		public BusiCenterVO[] getBusiCenter()  throws Exception;
		
		public GroupVO[] getGroups() throws Exception;
}
