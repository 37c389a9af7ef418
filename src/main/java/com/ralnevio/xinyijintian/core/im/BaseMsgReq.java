/*
 * Captures at construction who is sending and from where: the stored login's id, the app device id
 * and the client type constant. ChatService later parses this user id as a long for logout.
 */
package com.ralnevio.xinyijintian.core.im;

import com.ralnevio.xinyijintian.base.BaseApplication;
import com.ralnevio.xinyijintian.config.Constant;
import com.ralnevio.xinyijintian.data.LoginBean;

import java.io.Serializable;

public class BaseMsgReq implements Serializable {

	private String userId;
	private String deviceId;
	private int clientType;
	
	public BaseMsgReq(){
		LoginBean loginBean = (LoginBean) BaseApplication.getInstance().getUserPreferences(BaseApplication.getInstance()).getObject("APP_USER_KEY");
		
		// With no saved login the id becomes "0", so parsing it as a long still succeeds.
		if(null != loginBean) {
			this.userId = loginBean.id;
		}else{
			this.userId = "0";
		}
		this.deviceId = BaseApplication.getInstance().getAppDeviceId();
		this.clientType = Constant.CLIENT_TYPE;
	}
	
	public String getUserId() {
		return userId;
	}
	public int getClientType() {
		return clientType;
	}
	
	
}
