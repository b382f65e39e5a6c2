/*
 * Stand-in for the Play Billing Library's BillingClient: there is no store here, so every
 * purchase flow answers unpaid (the user cancelled) and no purchase is owned. Only a test's own
 * call to setPaid makes the store answer a flow for that product as bought.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class BillingClient {
    public static final class BillingResponse {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    private static final Set<String> paid = new HashSet<>();

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For tests only: the store answers the next flows for this product as paid. */
    public static void setPaid(String sku, boolean isPaid) {
        if (isPaid) {
            paid.add(sku);
        } else {
            paid.remove(sku);
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** The answer reaches the listener on the main thread, as the store's screen closes. */
    public int launchBillingFlow(Activity activity, final BillingFlowParams params) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (paid.contains(params.getSku())) {
                    listener.onPurchasesUpdated(BillingResponse.OK,
                            Collections.singletonList(new Purchase(params.getSku())));
                } else {
                    listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
                }
            }
        });
        // Always OK, with no connection needed; the library's client returns SERVICE_DISCONNECTED
        // until it is connected.
        return BillingResponse.OK;
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            // No listener is checked here; the library's build() throws IllegalArgumentException
            // without one.
            return new BillingClient(listener);
        }
    }
}
