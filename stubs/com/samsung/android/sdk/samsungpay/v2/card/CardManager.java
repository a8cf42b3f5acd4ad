// Stand-in for the Samsung Pay SDK's card manager (a device wallet service, not served by any registry):
// only the members this project's code calls.
package com.samsung.android.sdk.samsungpay.v2.card;

import android.content.Context;

public class CardManager {
    private final Context context;

    public CardManager(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
