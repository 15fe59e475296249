/*
 * Turns a broadcast into an upload request: the intent's extras type, id, name, email and platform
 * become parameters of an UPLOAD task sent through RequestApi.upload.
 */
package com.meltevia.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meltevia.sdk.service.RequestApi;
import com.meltevia.sdk.thirdparty.NetTask;

/**
 * Uploads the social plug-in's events (type 0 login, 1 like, 2 share, 3 invite) to the SDK server.
 */
public class UploadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The empty anonymous body is needed because NetTask is abstract; its onSuccess and onFail
        // do nothing, so the reply is dropped. A missing type extra is sent as -1.
        RequestApi.upload(new NetTask(NetTask.RequestType.UPLOAD) {
        }.put("type", intent.getIntExtra("type", -1))
                .put("id", intent.getStringExtra("id"))
                .put("name", intent.getStringExtra("name"))
                .put("email", intent.getStringExtra("email"))
                .put("platform", intent.getStringExtra("platform")));
    }
}
