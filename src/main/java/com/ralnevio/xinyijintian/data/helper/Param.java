package com.ralnevio.xinyijintian.data.helper;

import java.util.LinkedHashMap;

/**
 * A backend call: its method under METHOD, then its values in order.
 */
public class Param {

	public static final String METHOD = "method";
	private final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

	public Param(String method) {
		params.put(METHOD, method);
	}

	public Param add(String name, String value) {
		params.put(name, value);
		return this;
	}

	public LinkedHashMap<String, String> getParams() {
		return params;
	}
}
