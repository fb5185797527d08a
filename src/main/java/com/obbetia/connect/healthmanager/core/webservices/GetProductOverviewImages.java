/*
 * Fetches product overview image data with an HTTP GET whose URL is built entirely from caller
 * arguments. It returns the response body unchanged. Unlike the static services, it is an instance
 * method, so callers create an object first. A non-200 status is only logged, and the stream is
 * closed in finally.
 */
package com.obbetia.connect.healthmanager.core.webservices;

import com.obbetia.connect.healthmanager.core.util.Utilities;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * This Class calls the Rest full Webservice that gets the product overview
 * images
 * 
 *
 */
public class GetProductOverviewImages {

	/**
	 * An instance field, not static, so each object looks up its own logger reference.
	 */
	private final Logger log = LoggerFactory.getLogger(GetProductOverviewImages.class);
	/**
	 * This Method calls the Restful Web services and get the response for
	 * the product overview images
	 * 
	 * @return the response of the web Service
	 * @throws IOException
	 */
	public String callWebErvice(String serviceURL, String lastSyncDate, String date, String sourcePlatform, String platform) throws IOException {
		InputStream inputStream = null;
		
		try {

			// The five strings are joined in order with nothing added between them. Any "?", "&"
			// or parameter names must already be part of the arguments. Only date is changed: each
			// double quote becomes %22, so "x" with quotes becomes %22x%22. A null date throws
			// NullPointerException.
			final String serviceUrl = serviceURL + lastSyncDate + date.replace("\"", "%22") + sourcePlatform + platform;

			URL url = new URL(CallRestAPIService.url(serviceUrl));
			HttpURLConnection con = (HttpURLConnection) url.openConnection();

			// Timeout for establishing the connection.
			con.setConnectTimeout(10000);
			con.setRequestMethod("GET");
			con.setDoInput(true);

			// Starts the query
			con.connect();

			if (con.getResponseCode() != 200) {
				log.debug("Requested Url : " + serviceUrl + " :: Response code : " + con.getResponseCode());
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
