/*
 * Asks the synchronization service whether this device's sync version is accepted, with one HTTP
 * GET. It returns the raw response body. The version comes from Constants.syncVersion and is
 * URL-encoded into the query. As in the other services, a non-200 status is only logged, and the
 * stream is closed in finally.
 */
package com.obbetia.connect.healthmanager.core.webservices;

import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CheckSyncVersionService {

	private static final Logger log = LoggerFactory.getLogger(CheckSyncVersionService.class);

	/**
	 * Calls the web service that checks the device sync version.
	 * 
	 * @return the string
	 * @throws IOException
	 *             the iO exception
	 */
	public static String callWebErvice() throws IOException {
		InputStream inputStream = null;
		
		try {
			// The version is encoded as UTF-8 query text, so "1.2 beta" is sent as 1.2+beta. A
			// null syncVersion makes URLEncoder throw before any connection is opened.
			String serviceURL = "https://sync.vendor-sync.example/BHMCWebAPI/Synchronization/GetCheckSyncVersion?deviceSyncVersion="
					+ URLEncoder.encode(Constants.syncVersion, "UTF-8");

			URL url = new URL(CallRestAPIService.url(serviceURL));
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setConnectTimeout(10000);
			con.setRequestMethod("GET");
			con.setDoInput(true);
			con.connect();

			if (con.getResponseCode() != 200) {
				log.debug("Requested Url : " + serviceURL + " :: Response code : " + con.getResponseCode());
			}

			// An error status makes this throw IOException, which reaches the caller. In that case
			// inputStream stays null and nothing is closed.
			inputStream = con.getInputStream();

			String responseString = Utilities.readInputStream(inputStream);
			
			// Reached only after the body was read without an exception.
			con.disconnect();

			return responseString;

		} finally {
			if (inputStream != null)
				inputStream.close();
		}
	}

}
