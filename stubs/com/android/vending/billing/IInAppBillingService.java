/*
 * Stand-in for the interface of Google Play's in-app billing service (version 3), which is not
 * served as a jar: only the calls IabHelper makes. The bound binder is asked for it through
 * Stub.asInterface; this stand-in serves it only from a binder in the same process (PlayBilling).
 * Bundles carry RESPONSE_CODE (0 ok, 1 user cancelled, 3 billing unavailable, 7 already owned,
 * 8 not owned), BUY_INTENT, and the owned purchases as INAPP_PURCHASE_DATA_LIST and
 * INAPP_DATA_SIGNATURE_LIST.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {
    String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type) throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {
        protected Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service behind binder, or null when binder does not serve it. */
        public static IInAppBillingService asInterface(IBinder binder) {
            IInterface local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
            // A binder from another process gives null here, whereas the Stub that AIDL generates
            // wraps such a binder in a proxy that forwards each call through transact.
            return local instanceof IInAppBillingService ? (IInAppBillingService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
