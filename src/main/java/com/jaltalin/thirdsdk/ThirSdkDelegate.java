/*
 * Each callback carries a result code in ret; login also delivers the token and the accountId.
 */
package com.jaltalin.thirdsdk;

/**
 * What ThirdSdkManager reports back to the game: the platform SDK's init, login and logout.
 */
public interface ThirSdkDelegate {

	void onInitResult(int ret);

	void onLoginResult(int ret, String token, String accountId);

	void onLogoutResult(int ret);
}
