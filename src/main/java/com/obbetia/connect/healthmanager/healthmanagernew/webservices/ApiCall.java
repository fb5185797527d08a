/*
 * Sends HTTP requests to the sync web API and returns the response body as a string. Each overload
 * follows the same sequence: rewrite the address through CallRestAPIService.url, open the
 * connection, set the method and headers, connect, and write any JSON body. It then reads the
 * error stream for a 400 response and the normal stream otherwise. The general overload takes its
 * URL, parameters, method and timeout from the caller, while the other two post a prepared JSON
 * string to fixed sync endpoints. Exceptions are not caught here, but the response stream is
 * closed in finally.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.webservices;

import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.core.webservices.CallRestAPIService;
import com.google.gson.Gson;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApiCall {

    private static final Logger log = LoggerFactory.getLogger("ApiCall");

    public static String callWebService(String aUrlStr, Map<Object, Object> aInputParams, int aTimeout,
                                        boolean isAcceptEncoding, String token, String aRequestMethod)
            throws IOException {

        InputStream in = null;
        String searchResult;
        try {
            aUrlStr = CallRestAPIService.url(aUrlStr);
            URL url = new URL(aUrlStr);
            HttpURLConnection connection;
            if (aUrlStr.startsWith("https")) {
                connection = (HttpsURLConnection) url.openConnection();
            } else {
                connection = (HttpURLConnection) url.openConnection();
            }
            // Only the connect timeout is set, in milliseconds; a negative value keeps the
            // connection's default, and the read timeout is never changed.
            if (aTimeout >= 0) {
                connection.setConnectTimeout(aTimeout);
            }
            connection.setDoInput(true);
            connection.setRequestMethod(aRequestMethod);
            // POST marks the connection for output and declares a JSON body; other methods send no
            // body even when parameters are given.
            if (aRequestMethod.equalsIgnoreCase("POST")) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            }
            if (token != null) {
                // The header has the form Android#<identifier>#<token>; a null token leaves it
                // out.
                connection.setRequestProperty("Authorization", "Android#" + Constants.FINAL_IDENTIFIER + "#" + token);
            }

            if (isAcceptEncoding) {
                connection.setRequestProperty("Accept-Encoding", "gzip");
            }
            connection.connect();
            if (aInputParams != null) {
                if (aRequestMethod.equalsIgnoreCase("POST")) {
                    DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                    // Gson serialises the parameter map to JSON before it is written.
                    wr.write(new Gson().toJson(aInputParams).getBytes());
                    wr.flush();
                    wr.close();
                }
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                log.debug("Requested Url : " + aUrlStr + " :: Response code : " + connection.getResponseCode());
            }
            // A 400 response is read from the error stream so the caller still gets the server's
            // message; for other error codes getInputStream throws an IOException that reaches the
            // caller.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_BAD_REQUEST) {
                in = connection.getErrorStream();
            } else {
                in = connection.getInputStream();
            }
            // Utilities.readInputStream turns the whole stream into the returned string.
            searchResult = Utilities.readInputStream(in);

            connection.disconnect();

        } finally {
            if (null != in) {
                in.close();
            }
        }

        return searchResult;

    }

    public static String callWebService(String body, String token, int urlType) throws Exception {

        InputStream in = null;
        String searchResult;
        String aUrlStr = "";
        try {


            // 0 selects the upload endpoint and 1 selects the download endpoint; any other value
            // leaves the address empty.
            if (urlType == 0) {
                aUrlStr = "" + ApiHelper.ApiUrl.SYNC_UPLOAD.getValue();
            } else if (urlType == 1) {
                aUrlStr = "" + ApiHelper.ApiUrl.SYNC_DOWNLOAD.getValue();
            }

            aUrlStr = CallRestAPIService.url(aUrlStr);
            URL url = new URL(aUrlStr);
            HttpURLConnection connection;
            if (aUrlStr.startsWith("https")) {
                connection = (HttpsURLConnection) url.openConnection();
            } else {
                connection = (HttpURLConnection) url.openConnection();
            }

            // Connect timeout of 60000 ms; the read timeout stays at the connection default.
            connection.setConnectTimeout(1000 * 60); // 1 minute
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            // The token is concatenated as given, so this overload sends an Authorization header
            // on every call.
            connection.setRequestProperty("Authorization", "Android#" + Constants.FINAL_IDENTIFIER + "#" + token);
            connection.connect();

            DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
            // The body must already be JSON text and is written unchanged.
            wr.write(body.getBytes());
            wr.flush();
            wr.close();

            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                log.debug(" Requested Url : " + aUrlStr + " :: Response code : " + connection.getResponseCode());
            }
            if (connection.getResponseCode() == HttpURLConnection.HTTP_BAD_REQUEST) {
                in = connection.getErrorStream();
            } else {
                in = connection.getInputStream();
            }
            searchResult = Utilities.readInputStream(in);


            connection.disconnect();
        } finally {
            if (null != in) {
                in.close();
            }
        }


        return searchResult;

    }

    public static String callWebService(String body) throws Exception {

        InputStream in = null;
        String searchResult;
        String aUrlStr = "";
        try {

            // Targets the download-only-tables endpoint and, unlike the other overloads, sends no
            // Authorization header.
            aUrlStr = ApiHelper.ApiUrl.SYNC_DOWNLOAD_ONLY_TABLES.getValue();

            aUrlStr = CallRestAPIService.url(aUrlStr);
            URL url = new URL(aUrlStr);
            HttpURLConnection connection;
            if (aUrlStr.startsWith("https")) {
                connection = (HttpsURLConnection) url.openConnection();
            } else {
                connection = (HttpURLConnection) url.openConnection();
            }

            connection.setConnectTimeout(1000 * 60); // 1 minute
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.connect();

            DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
            wr.write(body.getBytes());
            wr.flush();
            wr.close();

            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                log.debug(" Requested Url : " + aUrlStr + " :: Response code : " + connection.getResponseCode());
            }
            if (connection.getResponseCode() == HttpURLConnection.HTTP_BAD_REQUEST) {
                in = connection.getErrorStream();
            } else {
                in = connection.getInputStream();
            }
            searchResult = Utilities.readInputStream(in);


            connection.disconnect();

        } finally {
            if (null != in) {
                in.close();
            }
        }

        return searchResult;
    }
}
