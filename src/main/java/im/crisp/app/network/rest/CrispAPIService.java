/*
 * Retrofit interface for session login and recovery: each method POSTs its body to a path relative
 * to the client's base URL and returns an unsent Call.
 */
package im.crisp.app.network.rest;

import im.crisp.app.network.serial.body.CrispAPILoginBody;
import im.crisp.app.network.serial.body.CrispAPIRecoverBody;
import im.crisp.app.network.serial.response.CrispAPILoginResponse;
import im.crisp.app.network.serial.response.CrispAPIRecoverResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface CrispAPIService {
    @POST("user/session/login")
    Call<CrispAPILoginResponse> login(@Body CrispAPILoginBody logIn);

    @POST("user/session/recover")
    Call<CrispAPIRecoverResponse> recover(@Body CrispAPIRecoverBody recover);
}
