// Stand-in for the Samsung Pay SDK's entry class (a device wallet service, not served by any registry):
// only the members this project's code calls.
package com.samsung.android.sdk.samsungpay.v2;

import android.content.Context;

public class SamsungPay {
    private final Context context;

    public SamsungPay(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
