/*
 * Runs a full account flow against a SyncBackend that setUp starts and points
 * CallRestAPIService.baseUrl at. The flow is an existence check, sign-up, login validation, an API
 * token and a device-id lookup. The order matters, because each step uses values from the one
 * before it. The finalidentifier and encrypted password from validation are written into static
 * Constants fields, which the token request then reads. tearDown stops the backend and restores
 * the base URL from a system property.
 */
package com.obbetia.connect.healthmanager.core.webservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.obbetia.connect.healthmanager.core.json.AccessToken;
import com.obbetia.connect.healthmanager.core.json.GetValidateUserDetails;
import com.obbetia.connect.healthmanager.core.json.PostCreateNewUserDetails;
import com.obbetia.connect.healthmanager.core.json.UserDetails;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseHelper;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import com.obbetia.connect.healthmanager.healthmanagernew.webservices.ApiPrepration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mindrot.jbcrypt.BCrypt;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import backend.SyncBackend;

/** Sign-up, log in and API log in through the app's request builders and clients, against stubs/backend. */
@RunWith(RobolectricTestRunner.class)
public class AccountServicesTest {

    private static final String EMAIL = "anna@mail.example";
    private static final String PASSWORD = "Secret#123";

    /**
     * A new backend is created for each test, so no account carries over from one test to the
     * next.
     */
    private SyncBackend backend;
    private final Gson gson = new Gson();
    /**
     * One service instance makes all the direct calls. Its base URL is static and set in setUp.
     */
    private final CallRestAPIService service = new CallRestAPIService();

    @Before
    public void setUp() throws Exception {
        DatabaseManager.initializeInstance(new DatabaseHelper(RuntimeEnvironment.getApplication()));
        backend = new SyncBackend(0, "1", Paths.get("stubs", "backend", "rsa-private.pem"));
        CallRestAPIService.baseUrl = backend.url();
    }

    @After
    public void tearDown() {
        backend.stop();
        // Puts back the configured backend URL, so later code does not keep calling the stopped
        // local server.
        CallRestAPIService.baseUrl = System.getProperty("backend.url");
    }

    /**
     * Sends the map that ApiPrepration builds for a new user and parses the reply into
     * PostCreateNewUserDetails.
     */
    private PostCreateNewUserDetails signUp() throws Exception {
        UserDetails user = new UserDetails();
        user.setEmail(EMAIL);
        user.setPassword(PASSWORD);
        user.setFirstName("Anna");
        user.setLastName("Berg");
        String created = service.callWebService("https://sync.connect-obbetia.com/BHMCWebAPI/User/PostCreateNewUser/",
                ApiPrepration.getNewUserInfoMap(user, false));
        return gson.fromJson(created, PostCreateNewUserDetails.class);
    }

    /**
     * Login validation with no access token (null) and a 10000 timeout. The reply is parsed into
     * GetValidateUserDetails.
     */
    private GetValidateUserDetails validate(String password) throws Exception {
        return gson.fromJson(service.callWebService("https://sync.healthapp.example/BHMCWebAPI/User/GetValidateUser",
                ApiPrepration.getRequestDataForLoginFragment(EMAIL, password), null, 10000, false), GetValidateUserDetails.class);
    }

    @Test
    public void signedUpAccountLogsInAndAWrongPasswordIsRefused() throws Exception {
        // The existence check answers with the text "false" before sign-up and "true" after it,
        // not with a JSON boolean.
        assertEquals("false", new UserAlreadyExistsService()
                .callWebErvice("https://sync.example/BHMCWebAPI/User/GetIsUserAlreadyExists/?emailId=", EMAIL));
        PostCreateNewUserDetails created = signUp();
        assertEquals("Anna", created.getFirstName());
        assertNotNull(created.getSettings());
        assertEquals("true", new UserAlreadyExistsService()
                .callWebErvice("https://sync.example/BHMCWebAPI/User/GetIsUserAlreadyExists/?emailId=", EMAIL));

        // A password that differs only in the case of one letter is refused, so the comparison is
        // case-sensitive.
        assertFalse(Boolean.valueOf(validate("secret#123").getIsValidUser()));
        GetValidateUserDetails valid = validate(PASSWORD);
        assertTrue(Boolean.valueOf(valid.getIsValidUser()));
        // Validation must give back the same userId and finalidentifier that sign-up created.
        assertEquals(created.getUserId(), valid.getUserId());
        assertEquals(created.getFinalIdentifier(), valid.getFinalIdentifier());
        // The offline login compares BCrypt(password, salt) without its salt prefix with the stored password.
        assertEquals(valid.getEncryptedPassword(), BCrypt.hashpw(PASSWORD, valid.getSalt()).substring(29));

        // Every authenticated job logs in to the API with the stored encrypted password first.
        Constants.EMAIL_ID = EMAIL;
        // getAccessTokenJsonData reads these static fields, so they must be set before it is
        // called.
        Constants.FINAL_IDENTIFIER = valid.getFinalIdentifier();
        Constants.encryptedPassword = valid.getEncryptedPassword();
        AccessToken token = gson.fromJson(service.callWebService("https://sync.healthsync.example/BHMCWebAPI/Common/LoginToAPI/",
                ApiPrepration.getAccessTokenJsonData(true, ""), false), AccessToken.class);
        assertEquals("Valid", token.getUserStatus());
        // The device id is kept per account and software type, whichever client asks for it.
        Map<Object, Object> deviceIdParams = new HashMap<>();
        deviceIdParams.put("finalidentifier", valid.getFinalIdentifier());
        deviceIdParams.put("SoftwareType", "AN");
        // The device id is fetched directly with the access token, as a reference value for
        // GetDeviceIdService.
        String deviceId = service.callWebService("https://sync.healthapi.example/WebAPI/User/GetDeviceIdForDevice/",
                deviceIdParams, token.getAccessToken(), 10000, false);
        // The raw reply is a JSON string with quotation marks, which are removed before comparing
        // it with the service's result.
        assertEquals(deviceId.replace("\"", ""),
                GetDeviceIdService.getDeviceIdForDevice(valid.getFinalIdentifier(), "AN", "01", token.getAccessToken()));

        // One extra character makes the stored password wrong. The token request then gets status
        // "InValid", spelled with a capital V.
        Constants.encryptedPassword = created.getEncryptedPassword() + "x";
        assertEquals("InValid", gson.fromJson(GetAccessTokenService.callWebErvice(gson.toJson(
                ApiPrepration.getAccessTokenJsonData(true, ""))), AccessToken.class).getUserStatus());
    }
}
