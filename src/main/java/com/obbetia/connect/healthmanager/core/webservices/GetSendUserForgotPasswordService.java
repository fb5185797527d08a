/*
 * Asks the server to send a forgot-password mail for an email address with an unauthenticated HTTP
 * GET. The address is URL-encoded into the query. The body is read, its first and last characters
 * are cut off, and the result is returned. A non-200 status is only logged, and the stream is
 * closed in finally.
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
 * This Class Represents the Rest full Webservice functionality that sends the
 * forgot password mail to the user
 * 
 * 
 */
public class GetSendUserForgotPasswordService {

	private static final Logger log = LoggerFactory
			.getLogger(GetSendUserForgotPasswordService.class);
	/**
	 * This Method calls the Restful Web services and get the response for
	 * the forgot password mail
	 * 
	 * @return the response of the web Service
	 * @throws IOException
	 */
	public static String getUserForgotPasswordMail(String emailaddress) throws IOException 
	{
		InputStream inputStream = null;
		
		try 
		{
			final String serviceUrl = "https://sync.vendor-sync.example/BHMCWebAPI/User/GetSendUserForgotPasswordMailFromIPhone"
									  + "?emailAddress="
									  + URLEncoder.encode(emailaddress, "UTF-8");
			
			URL url = new URL(CallRestAPIService.url(serviceUrl));
			HttpURLConnection con = (HttpURLConnection) url.openConnection();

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

			// Cuts one character from each end, so "abc" with quotes becomes abc. A body shorter
			// than two characters makes substring throw StringIndexOutOfBoundsException.
			responseString = responseString.toString().substring(1,
					responseString.toString().length() - 1); // remove 1st and
																// last
																// character
																// from the
																// response

			return responseString;

		} finally {
			if (inputStream != null) {
				inputStream.close();
			}
		}

	}
}
