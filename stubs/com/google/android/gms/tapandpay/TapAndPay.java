// Stand-in for Google's TapAndPay wallet SDK (a device wallet service, not served by any registry):
// only the members this project's code calls.
package com.google.android.gms.tapandpay;

import android.content.Context;

public final class TapAndPay {
    public static final int CARD_NETWORK_MASTERCARD = 2;
    public static final int CARD_NETWORK_VISA = 3;

    private TapAndPay() {
    }

    public static TapAndPayClient getClient(Context context) {
        return new TapAndPayClient(context);
    }
}
