/*
 * Sends every HTTP request of the application to the cloud web services and returns the response
 * body as a string. The callWebService overloads fill in defaults for method, timeout and token.
 * They turn the parameter map into a Gson JSON body for POST, or a URL-encoded query string for
 * any other method. All overloads, and the single-purpose service classes, end in the static
 * request. That method first passes the URL through url, so the backend.url system property can
 * send every call to another host. The only shared state is the static baseUrl, read once when the
 * class loads.
 */
package com.obbetia.connect.healthmanager.core.webservices;

import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.google.gson.Gson;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * This Class calls the Rest full Web services of the cloud. Every REST call of
 * the application goes through it.
 * 
 */
public class CallRestAPIService {

	private static final Logger log = LoggerFactory.getLogger(CallRestAPIService.class);

	/**
	 * Scheme and host (e.g. "http://127.0.0.1:8080") that replace those of every
	 * web service URL. Set by the system property "backend.url"; when it is not
	 * set, the URLs are used as the code gives them.
	 */
	public static String baseUrl = System.getProperty("backend.url");

	/**
	 * Returns the URL with its scheme and host replaced by baseUrl, or the URL
	 * itself when no baseUrl is set.
	 */
	public static String url(String url) {
		// An unset or empty backend.url, or a null URL, leaves the URL exactly as given.
		if (baseUrl == null || baseUrl.length() == 0 || url == null) {
			return url;
		}
		int hostStart = url.indexOf("://");
		if (hostStart < 0) {
			return url;
		}
		int pathStart = url.indexOf('/', hostStart + 3);
		return baseUrl + (pathStart < 0 ? "" : url.substring(pathStart));
	}

	/**
	 * Calls the web service with the given method. For GET the parameters are
	 * sent as the query string, for POST as a JSON body.
	 * 
	 * @return the response of the web Service
	 * @throws IOException
	 */
	public String callWebService(String url, String method, Map<Object, Object> params, String token, int timeout,
			boolean isAcceptEncoding) throws IOException {
		// Only POST sends a body, compared case-insensitively. A null map posts with no body at
		// all, so no Content-Type is set and no output stream is opened.
		if (method.equalsIgnoreCase("POST")) {
			return request(url, "POST", params == null ? null : new Gson().toJson(params), token, timeout,
					isAcceptEncoding);
		}
		// Every other method, GET included, appends the parameters to the URL and sends no body;
		// the method string goes to HttpURLConnection as it is.
		return request(url + getQueryString(url, params), method, null, token, timeout, isAcceptEncoding);
	}

	/**
	 * Posts the JSON data without an access token (log in and out of the API).
	 */
	public String callWebService(String url, Map<Object, Object> jsonData, boolean isAcceptEncoding)
			throws IOException {
		return callWebService(url, "POST", jsonData, null, 10000, isAcceptEncoding);
	}

	/**
	 * Gets the web service with the parameters as query string; the access
	 * token is sent when it is not null.
	 */
	public String callWebService(String url, Map<Object, Object> params, String token, int timeout,
			boolean isAcceptEncoding) throws IOException {
		return callWebService(url, "GET", params, token, timeout, isAcceptEncoding);
	}

	/**
	 * Posts the JSON data without an access token.
	 */
	public String callWebService(String url, Map<Object, Object> jsonData) throws IOException {
		return callWebService(url, "POST", jsonData, null, 10000, false);
	}

	/**
	 * Posts the JSON data; the access token is sent when it is not null.
	 */
	public String callWebService(String url, Map<Object, Object> jsonData, String token) throws IOException {
		return callWebService(url, "POST", jsonData, token, 10000, false);
	}

	private static String getQueryString(String url, Map<Object, Object> params) throws IOException {
		if (params == null || params.isEmpty()) {
			return "";
		}
		// The opening character is "&" when the URL already has a query, else "?". Every later
		// pair gets "&" in the loop once the builder is longer than that one character. For
		// example, "a?x=1" with {k = "v w"} yields "&k=v+w". Null keys or values are sent as the
		// text "null".
		StringBuilder query = new StringBuilder(url.contains("?") ? "&" : "?");
		for (Map.Entry<Object, Object> param : params.entrySet()) {
			if (query.length() > 1) {
				query.append('&');
			}
			query.append(URLEncoder.encode(String.valueOf(param.getKey()), "UTF-8")).append('=')
					.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
		}
		return query.toString();
	}

	/**
	 * Sends the request and returns the response body. A 400 body comes from
	 * the error stream; other error codes throw an IOException.
	 */
	static String request(String serviceUrl, String method, String body, String token, int timeout,
			boolean isAcceptEncoding) throws IOException {
		InputStream inputStream = null;
		try {
			serviceUrl = url(serviceUrl);
			HttpURLConnection con = (HttpURLConnection) new URL(serviceUrl).openConnection();

			// Timeout for establishing the connection.
			if (timeout >= 0) {
				con.setConnectTimeout(timeout);
			}
			con.setRequestMethod(method);
			con.setDoInput(true);
			if (body != null) {
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			}
			if (token != null) {
				// The header value is "Android#", the identifier constant, "#" and the token, sent
				// only when a token is given.
				con.setRequestProperty("Authorization", "Android" + "#" + Constants.FINAL_IDENTIFIER + "#" + token);
			}
			if (isAcceptEncoding) {
				con.setRequestProperty("Accept-Encoding", "gzip");
			}

			// Starts the query
			con.connect();
			// The body is written after connect and before the response code is read, because
			// reading the code completes the request.
			if (body != null) {
				DataOutputStream writer = new DataOutputStream(con.getOutputStream());
				writer.write(body.getBytes("UTF-8"));
				writer.flush();
				writer.close();
			}

			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				log.debug("Requested Url : " + serviceUrl + " :: Response code : " + con.getResponseCode());
			}
			// A 400 is read from the error stream so its body reaches the caller. For any other
			// error code, getInputStream throws an IOException.
			if (con.getResponseCode() == HttpURLConnection.HTTP_BAD_REQUEST) {
				inputStream = con.getErrorStream();
			} else {
				inputStream = con.getInputStream();
			}
			// The response is decompressed whenever the server reports gzip, whether or not
			// isAcceptEncoding asked for it.
			if ("gzip".equalsIgnoreCase(con.getContentEncoding())) {
				inputStream = new GZIPInputStream(inputStream);
			}
			String responseString = Utilities.readInputStream(inputStream);

			con.disconnect();

			return responseString;

		} finally {
			if (inputStream != null) {
				inputStream.close();
			}
		}
	}
}
