/*
 * Stands in for HttpUtils_2 of the app's vendored xUtils copy (not in the first commit): sends a
 * multipart/form-data request over HttpURLConnection on a background thread and answers through the
 * RequestCallBack on the main thread.
 */
package com.elraren.didi.xutils;

import android.os.Handler;
import android.os.Looper;

import com.elraren.didi.xutils.exception.HttpException;
import com.elraren.didi.xutils.http.RequestParams;
import com.elraren.didi.xutils.http.ResponseInfo;
import com.elraren.didi.xutils.http.callback.RequestCallBack;
import com.elraren.didi.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

public class HttpUtils_2 {

	private static final String CRLF = "\r\n";

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/** 后台线程发送请求，主线程回调 */
	public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<String> callBack) {
		// Returns nothing and starts a plain thread for each call, so a request cannot be
		// cancelled, whereas xUtils' send hands back an HttpHandler for that.
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					writeBody(conn, method, params);
					final int code = conn.getResponseCode();
					final String message = conn.getResponseMessage();
					final String body = read(code < 400 ? conn.getInputStream() : conn.getErrorStream());
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (code < 300) {
								callBack.onSuccess(new ResponseInfo<String>(body));
							} else {
								callBack.onFailure(new HttpException(code + " " + message, null), message);
							}
						}
					});
				} catch (final IOException e) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(new HttpException(e.getMessage(), e), e.getMessage());
						}
					});
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}).start();
	}

	private static void writeBody(HttpURLConnection conn, HttpRequest.HttpMethod method, RequestParams params)
			throws IOException {
		String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
		conn.setRequestMethod(method.name());
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = conn.getOutputStream();
		try {
			for (Map.Entry<String, File> part : params.getFileParams().entrySet()) {
				File file = part.getValue();
				out.write(("--" + boundary + CRLF
						+ "Content-Disposition: form-data; name=\"" + part.getKey() + "\"; filename=\""
						+ file.getName() + "\"" + CRLF
						+ "Content-Type: application/octet-stream" + CRLF + CRLF).getBytes(StandardCharsets.UTF_8));
				InputStream in = new FileInputStream(file);
				try {
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
					}
				} finally {
					in.close();
				}
				out.write(CRLF.getBytes(StandardCharsets.UTF_8));
			}
			out.write(("--" + boundary + "--" + CRLF).getBytes(StandardCharsets.UTF_8));
		} finally {
			out.close();
		}
	}

	private static String read(InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
	}
}
