/*
 * Fetches the server's UTC time with one HTTP GET to a fixed synchronization endpoint and returns
 * the response body unparsed. The literal URL is first passed through CallRestAPIService.url, and
 * the body is read by Utilities.readInputStream. A non-200 status is only logged at debug level.
 * The stream is closed in finally, both when the call succeeds and when it throws.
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
 * This Calls the RestFul Web Service that returns the server UTC time
 */
public class CheckServerTimeService {

	private static final Logger log = LoggerFactory.getLogger(CheckServerTimeService.class);

	/**
	 * This Method calls the Restful Web services and get the response for
	 * the server UTC time
	 * 
	 * @return the response of the web Service
	 * @throws IOException
	 */
	public static String callWebErvice() throws IOException {

		// Declared outside the try so the finally block can close it. It stays null if the call
		// fails before the stream is opened.
		InputStream inputStream = null;

		try {
			// Constructs the get server UTC time Url
			String serviceUrl = "https://sync.vendor-sync.example/BHMCWebAPI/"
					+ "Synchronization/GetServerUTCTime/";

			// The URL that is opened is the one CallRestAPIService.url returns, not the literal
			// above.
			URL url = new URL(CallRestAPIService.url(serviceUrl));
			HttpURLConnection con = (HttpURLConnection) url.openConnection();

			// Timeout for establishing the connection.
			con.setConnectTimeout(10000);
			con.setRequestMethod("GET");
			con.setDoInput(true);
			// Starts the query
			con.connect();

			// This only logs and does not return, so execution always continues to read the body.
			if (con.getResponseCode() != 200) {
				log.debug("Requested Url : " + serviceUrl
						+ " :: Response code : " + con.getResponseCode());
			}
			// For 4xx and 5xx statuses HttpURLConnection throws an IOException here. That
			// exception reaches the caller, and disconnect below is skipped.
			inputStream = con.getInputStream();
			String responseString = Utilities.readInputStream(inputStream);

			// Called only on the success path, after the body has been read in full.
			con.disconnect();
			
			return responseString;

		} finally {
			if (inputStream != null) {
				inputStream.close();
			}
		}

	}
}
