// Stand-in for the Samsung Pay SDK's card answers (a device wallet service, not served by any registry).
package com.samsung.android.sdk.samsungpay.v2.card;

import java.util.List;

public interface CardListener {
    void onCards(List<Card> cards);

    void onFail(int errorCode, String reason);
}
