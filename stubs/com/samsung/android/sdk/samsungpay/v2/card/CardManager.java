// Stand-in for the Samsung Pay SDK's card manager (a device wallet service, not served by any registry):
// only the members this project's code calls. Without the Samsung Pay app every request fails.
package com.samsung.android.sdk.samsungpay.v2.card;

import android.content.Context;

import com.samsung.android.sdk.samsungpay.v2.SpaySdk;

public class CardManager extends SpaySdk {
    public CardManager(Context context) {
    }

    public void getAllCards(CardListener listener) {
        listener.onFail(SpaySdk.ERROR_SPAY_APP_NOT_FOUND, null);
    }

    /** Adds the card that the encrypted payload describes; answers with the added card. */
    public void addCard(String payload, String cardType, String cardBrand, CardListener listener) {
        listener.onFail(SpaySdk.ERROR_SPAY_APP_NOT_FOUND, null);
    }
}
