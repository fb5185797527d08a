/*
 * Checks a user's email and password with a GET to the validation endpoint and returns the
 * response body. The query string is built by hand, so the call goes straight to
 * CallRestAPIService.request with no body, no token and a 10000 ms connect timeout.
 */
package com.obbetia.connect.healthmanager.core.webservices;

import java.io.IOException;
import java.net.URLEncoder;

/**
 * 
 * This Class checks the user's email id and password against the cloud
 * services
 * 
 */
public class GetValidateUserService {

	/**
	 * This Method calls the Restful Web services and get the details of the
	 * user when the email id and password are valid
	 * 
	 * @return the response of the web Service
	 * @throws IOException
	 */
	public static String callWebErvice(String emailId, String password) throws IOException {
		// Both values are URL-encoded as UTF-8, so characters such as "&", "=" or "+" in them
		// cannot split or change the query.
		final String serviceUrl = "https://sync.vendor-sync.example/BHMCWebAPI/User/GetValidateUser"
				+ "?userName=" + URLEncoder.encode(emailId, "UTF-8")
				+ "&password=" + URLEncoder.encode(password, "UTF-8");
		return CallRestAPIService.request(serviceUrl, "GET", null, null, 10000, false);
	}
}
