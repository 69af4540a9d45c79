/*
 * Stand-in for the Facebook SDK's login result (the sign-in service can't be had): the signed-in
 * user's id and access token.
 */
package com.facebook.login;

public class LoginResult {
    public static class AccessToken {
        private final String userId;
        private final String token;

        AccessToken(String userId, String token) {
            this.userId = userId;
            this.token = token;
        }

        public String getUserId() {
            return userId;
        }

        public String getToken() {
            return token;
        }
    }

    private final AccessToken accessToken;

    LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
