package com.ralnevio.xinyijintian.core.http;

public class HttpConfig {

	public enum RequestMode {
		SOAP
	}

	/**
	 * The backend's address, the setting "backend.url" (this machine, port 8080, unless set).
	 * SOAP calls go to its "service" path, image uploads to its "upload" path.
	 */
	public static String getServerUrl() {
		return System.getProperty("backend.url", "http://127.0.0.1:8080/");
	}
}
