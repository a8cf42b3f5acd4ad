// Stand-in for the Samsung Pay SDK's WatchManager (a device wallet service, not served by any registry):
// this project's code only reads the SDK constants the class holds.
package com.samsung.android.sdk.samsungpay.v2;

import com.samsung.android.sdk.samsungpay.v2.SpaySdk;

public class WatchManager extends SpaySdk {
}
