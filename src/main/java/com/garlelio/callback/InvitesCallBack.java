/*
 * Reports an invite outcome: result on success, else cancellation or error.
 */
package com.garlelio.callback;

import com.garlelio.parameters.InvitesResult;

public interface InvitesCallBack {

    void onSuccess(InvitesResult invitesResult);

    void onCancel();

    void onError();
}
