/*
 * Changes a user's password with an authorized HTTP GET and returns the response body unchanged.
 * The query carries the identifier, the current password and the new password. The Authorization
 * header takes its identifier from Constants.FINAL_IDENTIFIER, not from the finalidentifier
 * argument, so the two can differ. A non-200 status is logged without the query string, and the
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

/**
 * 
 * This Class calls the Rest full Webservice that updates the user password
 * 
 * 
 */
public class GetUpdatePasswordService {

	private static final Logger log = LoggerFactory
			.getLogger(GetUpdatePasswordService.class);

	/**
	 * This Method calls the Restful Web services and get the response for
	 * the password update
	 * 
	 * @return the response of the web Service
	 * @throws IOException
	 */
	public static String callWebErvice(String finalidentifier,
			String currentPassword, String newPassword,
			String currentAccessToken) throws IOException {
		InputStream inputStream = null;
		
		try {

			// In finalidentifier only double quotes are replaced, with %22, and everything else is
			// inserted as it is. Both passwords are fully URL-encoded, so p&ss is sent as p%26ss,
			// and the & cannot split the query into an extra parameter.
			final String serviceUrl = "https://sync.vendor-sync.example/BHMCWebAPI/User/GetUpdatePassword"
					+ "?finalidentifier="
					+ finalidentifier.replace("\"", "%22")
					+ "&currentpassword="
					+ URLEncoder.encode(currentPassword, "UTF-8")
					+ "&newpassword="
					+ URLEncoder.encode(newPassword, "UTF-8");

			URL url = new URL(CallRestAPIService.url(serviceUrl));
			HttpURLConnection con = (HttpURLConnection) url.openConnection();

			// Timeout for establishing the connection.
			con.setConnectTimeout(10000);
			con.setRequestMethod("GET");
			// Authorization => {OSName}#{FinalIdentifier}#{AccessToken}
			con.setRequestProperty("Authorization", "Android" + "#"
					+ Constants.FINAL_IDENTIFIER + "#" + currentAccessToken);
			con.setDoInput(true);

			// Starts the query
			con.connect();

			if (con.getResponseCode() != 200) {
				// The query holds the passwords, so only host and path are logged
				log.debug("Requested Url : " + url.getHost() + url.getPath()
						+ " :: Response code : " + con.getResponseCode());
			}

			// Get result of clients query
			inputStream = con.getInputStream();

			String responseString = Utilities.readInputStream(inputStream);

			con.disconnect();

			return responseString;

		} finally {
			if (inputStream != null) 
				inputStream.close();
		}
	}
}
