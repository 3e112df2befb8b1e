/*
 * Joins name/value pairs into a form-encoded string and sends it to a URL, either as a POST body
 * or as the query of any other method. It reads the whole reply and parses it as one JSON object.
 * Any failure, from connecting to parsing, is logged and returns an empty JSONObject.
 */
package com.dorbevik.mypayrollmaster;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class JSONParser {

	// Sends the params form-encoded (the POST body, or the query of a GET) and returns the reply as a JSONObject;
	// an empty one when the call or the parsing fails
	public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
		HttpURLConnection conn = null;
		try {
			StringBuilder query = new StringBuilder();
			// Pairs are joined with '&' in list order. An empty list gives an empty query, so a
			// non-POST URL then ends in a bare '?'.
			for (NameValuePair pair : params) {
				if (query.length() > 0)
					query.append('&');
				query.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=');
				// A null value still writes the name and '=', so the pair (a, null) becomes "a=".
				if (pair.getValue() != null)
					query.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
			}
			// The check is case-sensitive, so only the exact string "POST" sends a body.
			boolean post = "POST".equals(method);
			conn = (HttpURLConnection) new URL(post ? url : url + "?" + query).openConnection();
			conn.setRequestMethod(method);
			if (post) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				try (OutputStream out = conn.getOutputStream()) {
					out.write(query.toString().getBytes("UTF-8"));
				}
			}
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			try (InputStream in = conn.getInputStream()) {
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) > 0;)
					reply.write(buffer, 0, n);
			}
			// The reply is decoded as UTF-8 and must be one JSON object; anything else throws and
			// falls into the catch.
			return new JSONObject(reply.toString("UTF-8"));
		} catch (Exception e) {
			Log.e("JSON Parser", "Request failed: " + e.toString());
			if (conn != null)
				conn.disconnect();
			return new JSONObject();
		}
	}
}
