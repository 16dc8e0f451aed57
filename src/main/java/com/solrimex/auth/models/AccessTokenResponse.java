package com.solrimex.auth.models;

/**
 * The reply to an access token request.
 */
public class AccessTokenResponse {
    private String access_token;

    public String getAccess_token() {
        return access_token;
    }
}
