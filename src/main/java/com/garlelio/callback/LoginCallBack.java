/*
 * Reports a login outcome: result on success, else cancellation or error.
 */
package com.garlelio.callback;

import com.garlelio.parameters.LoginResult;

public interface LoginCallBack {

	void onSuccess(LoginResult loginResult);

	void onCancel();

	void onError();
}
