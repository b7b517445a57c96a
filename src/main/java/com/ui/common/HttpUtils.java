package com.ui.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
	// The setting dsp.server=host:port takes the place of the URL's host and port.
	public static final String SERVER = "dsp.server";

	// POSTs json off the UI thread and hands the answer's body to callback on the UI thread.
	// With no answer the callback is not called.
	public static void synPost(final Context context, final String url, final String json, final HttpCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					URL u = new URL(url);
					String server = System.getProperty(SERVER);
					if (server != null) {
						u = new URL(u.getProtocol() + "://" + server + u.getFile());
					}
					HttpURLConnection conn = (HttpURLConnection) u.openConnection();
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setConnectTimeout(5000);
					conn.setReadTimeout(5000);
					conn.setRequestProperty("Content-Type", "application/json");
					try (OutputStream out = conn.getOutputStream()) {
						out.write(json.getBytes("UTF-8"));
					}
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					try (InputStream in = conn.getInputStream()) {
						byte[] buf = new byte[1024];
						for (int n; (n = in.read(buf)) > 0; ) {
							body.write(buf, 0, n);
						}
					}
					final String data = body.toString("UTF-8");
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							try {
								callback.onHttpCallback(context, data);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
