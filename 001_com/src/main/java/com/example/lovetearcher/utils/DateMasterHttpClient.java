/*
 * Sends form-encoded POSTs to the server and turns the replies into entities or lists with
 * CommonUtils. request builds the body, posts it with ten-second timeouts, and returns the body
 * text or null. getEntity and getList skip the request when there is no network and return null on
 * any failure. post runs request on a pool thread and ignores the reply. getEntity and getList
 * block, so they must be called off the UI thread, as CommentActivity does inside its task.
 */
package com.example.lovetearcher.utils;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * Posts forms to the app's server and parses its JSON replies.
 */
public class DateMasterHttpClient {
	private static final String TAG = DateMasterHttpClient.class.getSimpleName();

	/**
	 * The reply's body, or null when the server can't be reached or fails.
	 */
	private static String request(String url, Map<String, String> params) {
		try {
			StringBuilder form = new StringBuilder();
			for (Map.Entry<String, String> param : params.entrySet()) {
				if (form.length() > 0) {
					form.append('&');
				}
				// Each key and value is URL-encoded as UTF-8, and pairs are joined with '&'. A
				// null value is sent as the text "null".
				form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			// Any status other than 200 is logged and gives null, so a body is read only from a
			// success.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, url + " answered " + connection.getResponseCode());
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Reads in 4 KB chunks until the stream ends and read returns -1.
			for (int n; (n = in.read(buffer)) > 0;) {
				body.write(buffer, 0, n);
			}
			in.close();
			// The reply is decoded as UTF-8 whatever charset the server declares.
			return body.toString("UTF-8");
		} catch (Exception e) {
			Log.e(TAG, url + " failed", e);
			return null;
		}
	}

	public static <T> T getEntity(Context context, String url, Map<String, String> params, String rootName, Class<T> clazz) {
		// Offline, no request is made and null is returned, the same result as a failed request.
		String body = CommonUtils.isNetworkConnected(context) ? request(url, params) : null;
		return body == null ? null : CommonUtils.parseJsonToEntity(body, rootName, clazz);
	}

	public static <T> List<T> getList(Context context, String url, Map<String, String> params, String rootName, Class<T> clazz) {
		String body = CommonUtils.isNetworkConnected(context) ? request(url, params) : null;
		return body == null ? null : CommonUtils.parseJsonGetList(body, rootName, clazz);
	}

	/**
	 * Posts on a worker thread and leaves the reply.
	 */
	public static void post(final String url, final Map<String, String> params) {
		ThreadPoolTool.startThread(new Runnable() {
			@Override
			public void run() {
				request(url, params);
			}
		});
	}
}
