/*
 * Posts the synchronization JSON with the current access token and returns the response body. Type
 * 0 goes to the upload endpoint and type 1 to the download endpoint. The connect timeout is one
 * minute instead of the 10000 ms the other services use. callWebErvice simply forwards to
 * callWebService.
 */
package com.obbetia.connect.healthmanager.core.webservices;

import java.io.IOException;

/**
 * 
 * This Class posts the synchronization requests: type 0 uploads the sync
 * queue to the cloud, type 1 downloads the records of the cloud
 * 
 */
public class PostProcessSyncService {

	/**
	 * This Method posts the synchronization JSON data with the access token
	 * 
	 * @return the response of the web Service
	 * @throws IOException
	 */
	public String callWebService(String jsonData, String currentAccessToken, int type) throws IOException {
		// Any type other than 0 or 1 leaves the URL empty, and building a URL from an empty string
		// throws a MalformedURLException, which is an IOException.
		String serviceUrl = "";
		if (type == 0) {
			serviceUrl = "https://sync.vendor-sync.example/BHMCWebAPI/Synchronization/PostUploadDataFromCloud/";
		} else if (type == 1) {
			serviceUrl = "https://sync.vendor-sync.example/BHMCWebAPI/Synchronization/PostDownloadDataFromCloud";
		}
		// One minute to establish the connection.
		return CallRestAPIService.request(serviceUrl, "POST", jsonData, currentAccessToken, 60000, false);
	}

	public String callWebErvice(String jsonData, String currentAccessToken, int type) throws IOException {
		return callWebService(jsonData, currentAccessToken, type);
	}
}
