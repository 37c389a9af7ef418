package com.ralnevio.xinyijintian.data.helper;

/**
 * A backend reply: info is its code ("500" for success), json the whole reply, object its msg,
 * parsed into the requested class on success, else the message text.
 */
public class NetStatus {

	public String info;
	public Object object;
	public String json;
}
