// Stand-in for the Samsung Pay SDK's card (a device wallet service, not served by any registry):
// only what this project's code uses.
package com.samsung.android.sdk.samsungpay.v2.card;

public class Card {
}
