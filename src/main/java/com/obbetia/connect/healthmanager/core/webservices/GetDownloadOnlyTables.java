/*
 * Posts a caller-supplied JSON string to a fixed synchronization endpoint and returns the response
 * body as a string. callWebService opens the connection, writes the body, picks the error stream
 * for status 400 and the normal stream otherwise, and reads it through Utilities.readInputStream;
 * callWebErvice only delegates to it.
 */
package com.obbetia.connect.healthmanager.core.webservices;

import com.obbetia.connect.healthmanager.core.util.Utilities;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetDownloadOnlyTables 
{
	private static final String		TAG				= GetDownloadOnlyTables.class.getSimpleName();
	private static final Logger		log				= LoggerFactory.getLogger(GetDownloadOnlyTables.class);
	
	public String callWebService(String jsonData) throws Exception 
	{
		// The endpoint passes through CallRestAPIService.url before use, and the scheme check
		// below tests the returned string, not the literal.
		String url = CallRestAPIService.url("https://sync.service.example/BHMCWebAPI/Synchronization/DownloadDataForDownloadOnlyTables/");
		URL webServiceUrl;
		HttpURLConnection connection = null;
		InputStream is = null;
		String jsonResponse = null;
		
		try {
			webServiceUrl = new URL(url);
			
			if (url.startsWith("https")) {
				connection = (HttpsURLConnection) webServiceUrl.openConnection();	
			} else {
				connection = (HttpURLConnection) webServiceUrl.openConnection();
			}
			
			// Only connecting is bounded, at 60000 ms; no timeout is set here for the write or the
			// read.
			connection.setConnectTimeout(60000);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			
			connection.connect();
			
			//Service Request
			DataOutputStream writer = new DataOutputStream(connection.getOutputStream());	
			writer.write(jsonData.getBytes());			
			writer.flush();
			writer.close();
			
			// A non-200 status is only logged; the body is still read below, from the error stream
			// for 400, while for other codes of 400 and up getInputStream throws an IOException
			// that leaves this method.
			if(connection.getResponseCode() != 200)
			{		
				log.debug(" Requested Url : " + url + " :: Response code : " +connection.getResponseCode());
				
			}
			
			//Service Response
			if(connection.getResponseCode() == 400)
				is = connection.getErrorStream();
			else
				is = connection.getInputStream();
			
			jsonResponse = Utilities.readInputStream(is);
			connection.disconnect();
		}
		
		finally 
		{
			// The finally block closes the stream on every exit, including when reading it fails.
			if (is != null) {
				is.close();
			}
		}
		
		return jsonResponse;
	}

	/**
	 * The name the legacy synchronization calls; posts like callWebService.
	 */
	public String callWebErvice(String jsonData) throws Exception
	{
		return callWebService(jsonData);
	}
}
