// Stand-in for the Samsung Pay SDK's shared constants (a device wallet service, not served by any registry):
// only the members this project's code uses.
package com.samsung.android.sdk.samsungpay.v2;

public abstract class SpaySdk {
    public static final int SPAY_NOT_SUPPORTED = 0;
    public static final int ERROR_SPAY_APP_NOT_FOUND = -1;

    public enum Brand { VISA, MASTERCARD }
}
