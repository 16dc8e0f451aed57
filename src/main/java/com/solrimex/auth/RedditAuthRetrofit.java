/*
 * Declares the login, captcha, registration and OAuth2 code-grant calls, which Retrofit turns into
 * a working client. Each parameter's annotation names the form field, header or path segment it
 * fills. A password login or registration yields a session cookie and modhash, which postAuthorize
 * sends as headers; the code from its redirect is then exchanged through postAccessTokenCode.
 */
package com.solrimex.auth;

import com.solrimex.auth.models.AccessTokenResponse;
import com.solrimex.auth.models.CaptchaIdenResponse;
import com.solrimex.auth.models.LoginResponse;

import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * Represents the https://ssl.solrimex.com API that corresponds to this
 * application's unique clientId and secret. These are passed through
 * at token-grant time rather than at configure time.
 *
 * The retrofit library is used to generate an implementation of this
 * interface under the covers.
 */
public interface RedditAuthRetrofit {

    /**
     * Posts the credentials as a form; rem asks for a remembered session, and apiType selects the
     * JSON reply that LoginResponse parses.
     */
    @FormUrlEncoded
    @POST("/api/login")
    LoginResponse postLogin(
            @Field("user")     String user,
            @Field("passwd")   String pwd,
            @Field("rem")      boolean rem,
            @Field("api_type") String apiType);

    /**
     * Asks for a new captcha id, which can be shown through getCaptchaImage and sent back as iden
     * in postRegister.
     */
    @FormUrlEncoded
    @POST("/api/new_captcha")
    CaptchaIdenResponse postNewCaptcha(@Field("api_type") String apiType);

    /**
     * pwdCheck is the confirmation copy of the password, and captchaIden must be the id the
     * captchaAnswer was read from.
     */
    @FormUrlEncoded
    @POST("/api/register")
    LoginResponse postRegister(
            @Field("user")     String user,
            @Field("passwd")   String pwd,
            @Field("passwd2")  String pwdCheck,
            @Field("email")    String email,
            @Field("iden")     String captchaIden,
            @Field("captcha")  String captchaAnswer,
            @Field("rem")      boolean rem,
            @Field("api_type") String apiType);

    /**
     * Returns the raw Response because the useful result is the redirect to redirectUri, whose
     * location carries the code and state.
     */
    @FormUrlEncoded
    @POST("/api/v1/authorize")
    Response postAuthorize(
            @Header("Cookie") String cookie,
            @Header("X-Modhash") String modhash,
            @Field("client_id") String clientId,
            @Field("redirect_uri") String redirectUri,
            @Field("scope") String scope,
            @Field("state") String state,
            @Field("duration") String duration,
            @Field("authorize") String allow);

    /**
     * clientAuth is the full Basic header value, and redirectUri is the same value sent to
     * postAuthorize.
     */
    @FormUrlEncoded
    @POST("/api/v1/access_token")
    AccessTokenResponse postAccessTokenCode(
            @Header("Authorization") String clientAuth,
            @Field("grant_type") String grantType,
            @Field("code") String code,
            @Field("redirect_uri") String redirectUri);

    /**
     * Returns the raw Response so the caller reads the image bytes from its body.
     */
    @GET("/captcha/{id}")
    Response getCaptchaImage(@Path("id") String id);

}
