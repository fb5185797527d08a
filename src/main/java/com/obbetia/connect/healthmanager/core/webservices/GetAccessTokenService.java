/*
 * Posts the login JSON unchanged to the login endpoint without a token, through
 * CallRestAPIService.request, and returns the response body that carries the access token. The
 * connect timeout is 10000 ms, and the URL can be redirected by backend.url.
 */
package com.obbetia.connect.healthmanager.core.webservices;

import java.io.IOException;

/**
 * 
 * This Class Represents the Rest full Webservice functionality that logs the
 * user in to the API and gets a new access token
 * 
 */
public class GetAccessTokenService {

	/**
	 * This Method calls the Restful Web services with the user's login JSON
	 * data and gets the access token
	 * 
	 * @return the response of the web Service
	 * @throws IOException
	 */
	public static String callWebErvice(String jsonData) throws IOException {
		return CallRestAPIService.request("https://sync.vendor-sync.example/BHMCWebAPI/Common/LoginToAPI/",
				"POST", jsonData, null, 10000, false);
	}
}
