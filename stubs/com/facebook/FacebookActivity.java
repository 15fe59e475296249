/*
 * Stand-in for the Facebook SDK's FacebookActivity, the screen that login and the dialogs open for a
 * result. The stand-in's screen accepts at once; the host activity forwards the result to its
 * CallbackManager, which does the sign-in or the post.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class FacebookActivity extends Activity {
    public static final String EXTRA_OBJECT_ID = "object_id";

    /** Opens the screen for requestCode; objectId names what a like is for (else null). */
    public static void start(Activity from, int requestCode, String objectId) {
        from.startActivityForResult(new Intent(from, FacebookActivity.class).putExtra(EXTRA_OBJECT_ID, objectId),
                requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK);
        finish();
    }
}
