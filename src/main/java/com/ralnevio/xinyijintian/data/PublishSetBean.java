package com.ralnevio.xinyijintian.data;

import java.io.Serializable;

/**
 * The backend's answer to a published post: its ids, and the points and experience it gave.
 */
public class PublishSetBean implements Serializable {

	private static final long serialVersionUID = 1L;
	public String replyid;
	public String bbsforumid;
	public String userid;
	public String type;
	public int add_jifen;
	public int add_empiric;
}
