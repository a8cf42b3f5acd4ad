// Stand-in for the Samsung Pay SDK's entry class (a device wallet service, not served by any registry):
// only the members this project's code calls. It answers as a device without Samsung Pay.
package com.samsung.android.sdk.samsungpay.v2;

import android.content.Context;
import android.os.Bundle;

public class SamsungPay {
    public SamsungPay(Context context) {
    }

    public void getSamsungPayStatus(StatusListener listener) {
        listener.onSuccess(SpaySdk.SPAY_NOT_SUPPORTED, new Bundle());
    }

    public void getWalletInfo(StatusListener listener) {
        listener.onFail(SpaySdk.ERROR_SPAY_APP_NOT_FOUND, null);
    }

    /** Opens the app's update page; without the app there is nothing to open. */
    public void goToUpdatePage() {
    }

    /** Opens the app's setup; without the app there is nothing to open. */
    public void activateSamsungPay() {
    }
}
