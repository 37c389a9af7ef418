package com.ralnevio.xinyijintian.data;

import java.io.Serializable;

/**
 * The logged-in user, kept in the user preferences under "APP_USER_KEY".
 */
public class LoginBean implements Serializable {

	private static final long serialVersionUID = 1L;
	public String id;
}
