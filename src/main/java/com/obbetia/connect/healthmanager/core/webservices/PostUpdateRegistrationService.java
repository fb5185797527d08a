/*
 * Updates a user's registration by posting the information map, as Gson JSON, to the URL the
 * caller gives. It goes through CallRestAPIService without a token, with a 10000 ms connect
 * timeout, and returns the response body.
 */
package com.obbetia.connect.healthmanager.core.webservices;

import java.io.IOException;
import java.util.Map;

/**
 * 
 * This Class updates the registration details of a user in the cloud
 * services
 * 
 */
public class PostUpdateRegistrationService {

	/**
	 * This Method posts the user information to the Restful Web services and
	 * get the updated details of the user
	 * 
	 * @return the response of the web Service
	 * @throws IOException
	 */
	public String callWebErvice(String url, Map<Object, Object> userInfo) throws IOException {
		return new CallRestAPIService().callWebService(url, userInfo);
	}
}
