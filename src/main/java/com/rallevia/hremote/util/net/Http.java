/*
 * Sends one HTTP request per call on a new thread and streams the response into memory or into a
 * file. get, post and downloadToFile all lead to request. It rewrites the url's root, adds the
 * query or the body, requires status 200, copies the body in 4096-byte chunks while reporting
 * progress, then calls onNetFinished or onNetError. Every listener call runs on that worker
 * thread, so callers must move UI work to the main thread themselves.
 */
package com.rallevia.hremote.util.net;

import com.rallevia.hremote.data.GlobalVar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Runs one HttpParameter's request on a worker thread and reports to its listener on that thread.
 * GET sends param2 as the query, POST sends param1 as the body, downloadToFile saves the body to
 * the path in arg2. A URL under GlobalVar.WEB_ROOT goes to the root set by the system property
 * hremote.server.root (GlobalVar.WEB_ROOT when unset).
 */
public class Http {
	public static final String SERVER_ROOT_PROPERTY = "hremote.server.root";
	private static final int GET = 0;
	private static final int POST = 1;
	private static final int DOWNLOAD = 2;
	/**
	 * Milliseconds, used for both connecting and reading.
	 */
	private static final int TIMEOUT = 15000;

	public interface NetActionListener {
		public void onNetProgressChanged(float progress, HttpParameter parm);

		public void onNetFinished(String strResult, HttpParameter parm);

		public void onNetError(String errMessage, HttpParameter parm);
	}

	private final HttpParameter parameter;

	public Http(HttpParameter parameter) {
		this.parameter = parameter;
	}

	public void get() {
		start(GET);
	}

	public void post() {
		start(POST);
	}

	public void downloadToFile() {
		start(DOWNLOAD);
	}

	private void start(final int method) {
		// A fresh thread per call, so one Http object started twice runs two requests on the same
		// parameter.
		new Thread(new Runnable() {
			@Override
			public void run() {
				request(method);
			}
		}).start();
	}

	/** The url with the WEB_ROOT prefix swapped for the configured server root. */
	private static String serverUrl(String url) {
		String root = System.getProperty(SERVER_ROOT_PROPERTY, GlobalVar.WEB_ROOT);
		// A slash is added so a configured root without one still joins; a url that is null or
		// outside WEB_ROOT passes through unchanged.
		if (!root.endsWith("/")) {
			root += "/";
		}
		if (url != null && url.startsWith(GlobalVar.WEB_ROOT)) {
			return root + url.substring(GlobalVar.WEB_ROOT.length());
		}
		return url;
	}

	private static String query(Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				// Keys and values are URL-encoded as UTF-8, and a null value becomes empty, so
				// {os: android} gives os=android. Pairs follow the map's iteration order.
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
			}
		}
		return sb.toString();
	}

	private void request(int method) {
		HttpURLConnection conn = null;
		String result;
		try {
			String url = serverUrl(parameter.url);
			if (method == GET) {
				String q = query(parameter.param2);
				if (q.length() > 0) {
					// Joins with & when the url already has a query, so x?a=1 plus b=2 gives
					// x?a=1&b=2.
					url += (url.indexOf('?') < 0 ? "?" : "&") + q;
				}
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (method == POST) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				// param1 is sent as the body unchanged with a JSON content type; a null param1
				// sends an empty body.
				conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
				OutputStream body = conn.getOutputStream();
				body.write((parameter.param1 == null ? "" : parameter.param1).getBytes("UTF-8"));
				body.close();
			}
			int code = conn.getResponseCode();
			// Any status other than 200 becomes an IOException and so goes to onNetError.
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " for " + url);
			}
			OutputStream out;
			if (method == DOWNLOAD) {
				File file = new File(parameter.arg2);
				// Creates missing parent folders for the target file before it is opened.
				if (file.getParentFile() != null) {
					file.getParentFile().mkdirs();
				}
				out = new FileOutputStream(file);
			} else {
				out = new ByteArrayOutputStream();
			}
			// getContentLength is -1 when the server gives no length, and then no progress is
			// reported; 2048 of 8192 bytes reports 0.25.
			float total = conn.getContentLength();
			float sum = 0;
			InputStream in = conn.getInputStream();
			try {
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					sum += n;
					if (total > 0) {
						parameter.listener.onNetProgressChanged(sum / total, parameter);
					}
				}
			} finally {
				// Both streams are closed in finally, so a partly written file is closed even when
				// reading fails.
				in.close();
				out.close();
			}
			result = method == DOWNLOAD ? parameter.arg2
					: ((ByteArrayOutputStream) out).toString("UTF-8");
		} catch (IOException e) {
			// Failures from any step above, including the status check, reach the listener here as
			// the exception's text.
			parameter.listener.onNetError(e.toString(), parameter);
			return;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		// Called after disconnect and outside the try, so an exception thrown by the listener is
		// not turned into onNetError.
		parameter.listener.onNetFinished(result, parameter);
	}
}
