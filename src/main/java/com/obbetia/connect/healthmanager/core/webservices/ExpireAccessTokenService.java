/*
 * Posts the logout JSON, passed through unchanged, to the logout endpoint without an access token,
 * and returns the response body. The URL still goes through CallRestAPIService.url. The connect
 * timeout is 10000 ms, and a 400 returns its body instead of throwing.
 */
package com.obbetia.connect.healthmanager.core.webservices;

import java.io.IOException;

/**
 * 
 * This Class Represents the Rest full Webservice functionality that logs the
 * user out of the API and expires the current access token
 * 
 */
public class ExpireAccessTokenService {

	/**
	 * This Method calls the Restful Web services with the JSON data holding
	 * the current access token and expires it
	 * 
	 * @return the response of the web Service
	 * @throws IOException
	 */
	public static String callWebErvice(String jsonData) throws IOException {
		return CallRestAPIService.request("https://sync.vendor-sync.example/BHMCWebAPI/Common/LogoutFromAPI/",
				"POST", jsonData, null, 10000, false);
	}
}
