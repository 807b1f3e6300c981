// Stand-in for the maker's SDK: sends actions to the platform as form-encoded HTTP POSTs.
package com.brarolia.sdk.action;

import com.brarolia.sdk.base.LoginInfo;
import com.brarolia.sdk.base.MspCollection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class MspActionClient {
	private final String host;
	private final int port;
	private final AtomicLong seq = new AtomicLong();

	public MspActionClient(String host, int port) {
		this.host = host;
		this.port = port;
	}

	/** Sends the action on a new thread; the listener gets the answer, or null on failure. */
	public long send(String action, LoginInfo login, MspCollection params, MspActionListener listener) {
		long n = seq.incrementAndGet();
		MspCollection body = new MspCollection();
		if (params != null) {
			body.putAll(params);
		}
		if (login != null) {
			body.put("Account", login.getAccount());
			body.put("Password", login.getPassword());
		}
		new Thread(() -> {
			MspActionResult r;
			try {
				r = post(action, body);
			} catch (IOException | RuntimeException e) {
				r = null;
			}
			listener.onResult(n, r);
		}).start();
		return n;
	}

	private MspActionResult post(String action, MspCollection body) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : body.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL("http://" + host + ":" + port + "/" + action).openConnection();
		try {
			c.setConnectTimeout(5000);
			c.setReadTimeout(10000);
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			try (OutputStream out = c.getOutputStream()) {
				out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
			}
			if (c.getResponseCode() != 200) {
				return null;
			}
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			try (InputStream in = c.getInputStream()) {
				byte[] b = new byte[4096];
				for (int k; (k = in.read(b)) > 0; ) {
					buf.write(b, 0, k);
				}
			}
			MspCollection answer = new MspCollection();
			for (String pair : buf.toString("UTF-8").split("&")) {
				if (pair.isEmpty()) {
					continue;
				}
				int i = pair.indexOf('=');
				String k = i < 0 ? pair : pair.substring(0, i);
				String v = i < 0 ? "" : pair.substring(i + 1);
				answer.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
			}
			return new MspActionResult(toInt(answer.get("StatusCode")), toInt(answer.get("Result")), answer);
		} finally {
			c.disconnect();
		}
	}

	private static Integer toInt(String s) {
		try {
			return s == null ? null : Integer.valueOf(s.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
