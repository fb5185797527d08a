/*
 * Checks whether a user with a given email address already exists, with an HTTP GET, and returns
 * the response body unchanged. The caller supplies the URL prefix. The URL-encoded email is
 * appended to it, so the email is always the last part of the request URL. A non-200 status is
 * only logged, and the stream is closed in finally.
 */
package com.obbetia.connect.healthmanager.core.webservices;

import com.obbetia.connect.healthmanager.core.util.Utilities;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * This Class checks whether the user already exists in the cloud services
 * 
 * 
 *
 */
public class UserAlreadyExistsService {

	private static final Logger log = LoggerFactory
			.getLogger(UserAlreadyExistsService.class);

	/**
	 * This Method calls the Restful Web services and get the response for
	 * whether the user already exists
	 * 
	 * @return the response of the web Service
	 * @throws IOException
	 */
	public String callWebErvice(String url, String emailId)
			throws IOException {

		InputStream inputStream = null;
		
		try {

			final String serviceUrl = url
					+ URLEncoder.encode(emailId, "UTF-8");

			// Named url1 because the parameter already uses the name url.
			URL url1 = new URL(CallRestAPIService.url(serviceUrl));
			HttpURLConnection con = (HttpURLConnection) url1.openConnection();

			// Timeout for establishing the connection.
			con.setConnectTimeout(10000);
			con.setRequestMethod("GET");

			con.setDoInput(true);

			// Starts the query
			con.connect();

			if (con.getResponseCode() != 200) {
				log.debug("Requested Url : " + serviceUrl
						+ " :: Response code : " + con.getResponseCode());
			}

			// Get result of clients query
			inputStream = con.getInputStream();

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
