/*
 * Runs the unauthenticated sign-in call against a StandInServer through Retrofit with the app's
 * Gson setup, covering a created session, a rejected password and, once two-factor authentication
 * is configured through the authenticated service, a required token. The server is started for
 * this test alone and stopped in the finally block.
 */
package im.crisp.app.network.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import im.crisp.app.network.serial.body.CrispAPILoginBody;
import im.crisp.app.network.serial.body.CrispAPIUserTokenConfigureBody;
import im.crisp.app.network.serial.data.CrispAPILoginData;
import im.crisp.app.network.serial.parse.GsonUtils;
import im.crisp.app.network.serial.reason.CrispAPILoginReason;
import im.crisp.app.network.serial.response.CrispAPILoginResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CrispAPIServiceTest {
    @Test
    public void signInReturnsTheSessionAndAWrongPasswordOrAMissingTokenIsRefused() throws Exception {
        StandInServer server = StandInServer.start();
        try {
            CrispAPIService service = new Retrofit.Builder()
                    .baseUrl(server.getBaseURL())
                    .addConverterFactory(GsonConverterFactory.create(GsonUtils.get()))
                    .build()
                    .create(CrispAPIService.class);

            // A successful sign-in parses into body(): no error flag, the session-created reason
            // code, and the user id of the server's operator.
            Response<CrispAPILoginResponse> signedIn = service.login(new CrispAPILoginBody("operator@example.com", "operator-password")).execute();
            assertFalse(signedIn.body().hasError());
            assertEquals(CrispAPILoginReason.SESSION_CREATED_CODE, signedIn.body().getReason().getCode());
            assertEquals(StandInServer.OPERATOR_ID, signedIn.body().getData().getUserId());
            assertNotNull(signedIn.body().getData().getKey());

            // A refusal is not a 2xx response, so Retrofit leaves body() null and the JSON sits in
            // errorBody, parsed here with the same Gson to read its reason code.
            Response<CrispAPILoginResponse> refused = service.login(new CrispAPILoginBody("operator@example.com", "wrong")).execute();
            CrispAPILoginResponse error = GsonUtils.get().fromJson(refused.errorBody().string(), CrispAPILoginResponse.class);
            assertEquals(CrispAPILoginReason.REJECTED_CODE, error.getReason().getCode());

            // Once two-factor authentication is configured, a sign-in without its token is asked for it.
            CrispAPILoginData session = signedIn.body().getData();
            // This client sends the authorization header derived from the session just created,
            // which the token configuration call needs.
            CrispAuthenticatedAPIService authenticated = new Retrofit.Builder()
                    .baseUrl(server.getBaseURL())
                    .client(CrispHttpClient.buildAuthenticatedClient(RuntimeEnvironment.getApplication(), session.generateAuthorizationHeader()))
                    .addConverterFactory(GsonConverterFactory.create(GsonUtils.get()))
                    .build()
                    .create(CrispAuthenticatedAPIService.class);
            assertEquals(16, authenticated.configureToken(new CrispAPIUserTokenConfigureBody("JBSWY3DPEHPK3PXP")).execute().body().getReason().getCode());
            // Same credentials as the first, successful sign-in, so the only change is the
            // configured token.
            refused = service.login(new CrispAPILoginBody("operator@example.com", "operator-password")).execute();
            error = GsonUtils.get().fromJson(refused.errorBody().string(), CrispAPILoginResponse.class);
            assertEquals(CrispAPILoginReason.TOKEN_REQUIRED_CODE, error.getReason().getCode());
        } finally {
            // Stopped even when an assertion fails, so later tests can start their own server.
            server.stop();
        }
    }
}
