/*
 * Host activity events that SDKManager forwards; ActivityObserver gives both methods empty
 * defaults.
 */
package com.meltevia.sdk.interfaces;

import android.content.Intent;
import android.os.Bundle;

/**
 * Host activity events forwarded by SDKManager.
 */
public interface IActivityListener {
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onSaveInstanceState(Bundle outState);
}
