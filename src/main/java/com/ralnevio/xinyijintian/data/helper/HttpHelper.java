package com.ralnevio.xinyijintian.data.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.ralnevio.xinyijintian.core.http.HttpConfig;
import com.ralnevio.xinyijintian.core.utils.OLog;
import com.ralnevio.xinyijintian.core.utils.StringUtils;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONObject;

public class HttpHelper {

	/**
	 * Calls the backend off the main thread and hands the reply to handler: what 1 with a
	 * NetStatus, what 2 when the request failed; arg1 is requestCode. An empty url means the
	 * backend's service address. The loading dialog (activity, loadingText, showLoading) and list
	 * replies (isList) are options that no caller here asks for.
	 */
	public static void send(Activity activity, Context context, final String url,
			HttpConfig.RequestMode mode, boolean showLoading, final Map<String, String> params,
			final Class<?> clazz, boolean isList, final int requestCode, final Handler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String address = StringUtils.isEmpty(url) ? HttpConfig.getServerUrl() + "service" : url;
					String json = post(address, params);
					JSONObject reply = new JSONObject(json);
					NetStatus status = new NetStatus();
					status.json = json;
					status.info = reply.optString("info");
					String msg = reply.optString("msg");
					status.object = "500".equals(status.info) && clazz != null ? new Gson().fromJson(msg, clazz) : msg;
					handler.obtainMessage(1, requestCode, 0, status).sendToTarget();
				} catch (Exception e) {
					OLog.log("HttpHelper", "request failed: " + e);
					handler.obtainMessage(2, requestCode, 0, null).sendToTarget();
				}
			}
		}).start();
	}

	/**
	 * Posts the call as a SOAP 1.1 envelope: the method's element holds each value as a child.
	 */
	private static String post(String address, Map<String, String> params) throws Exception {
		String method = params.get(Param.METHOD);
		StringBuilder body = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><")
				.append(method).append('>');
		for (Map.Entry<String, String> param : params.entrySet()) {
			if (!Param.METHOD.equals(param.getKey())) {
				body.append('<').append(param.getKey()).append('>')
						.append(param.getValue() == null ? "" : TextUtils.htmlEncode(param.getValue()))
						.append("</").append(param.getKey()).append('>');
			}
		}
		body.append("</").append(method).append("></soap:Body></soap:Envelope>");
		byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
		HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
		try {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			connection.setRequestProperty("SOAPAction", method);
			connection.setFixedLengthStreamingMode(bytes.length);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(bytes);
			}
			try (InputStream in = connection.getInputStream()) {
				ByteArrayOutputStream reply = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) > 0;) {
					reply.write(buffer, 0, n);
				}
				return reply.toString("UTF-8");
			}
		} finally {
			connection.disconnect();
		}
	}
}
