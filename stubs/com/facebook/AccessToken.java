/*
 * Stand-in for the Facebook SDK's AccessToken: what a sign-in gives, naming the signed-in user.
 */
package com.facebook;

public final class AccessToken {
    final String userId;

    /**
     * Only the user id is kept; the SDK's token also holds the token string, the app id, the
     * permissions and the expiry.
     */
    public AccessToken(String userId) {
        this.userId = userId;
    }
}
