// Stand-in for Google's TapAndPay wallet client (a device wallet service, not served by any registry):
// it answers as a device without a Google wallet. Each screen it would open ends at once as cancelled.
package com.google.android.gms.tapandpay;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.google.android.gms.tapandpay.issuer.TokenInfo;

import java.util.Collections;
import java.util.List;

public class TapAndPayClient {
    private final Context context;

    TapAndPayClient(Context context) {
        this.context = context;
    }

    /** The id of the wallet on this device, or null when it has none. */
    public String getActiveWalletId() {
        return null;
    }

    public String getStableHardwareId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The cards tokenized in this device's wallet. */
    public List<TokenInfo> listTokens() {
        return Collections.emptyList();
    }

    public void createWallet(Activity activity, int requestCode) {
        cancel(activity, requestCode);
    }

    public void pushTokenize(Activity activity, byte[] opaquePaymentCard, int network, String lastDigits,
            int requestCode) {
        cancel(activity, requestCode);
    }

    public void tokenize(Activity activity, String issuerTokenId, int network, String displayName, int requestCode) {
        cancel(activity, requestCode);
    }

    public void requestSelectToken(Activity activity, String issuerTokenId, int network, int requestCode) {
        cancel(activity, requestCode);
    }

    private static void cancel(Activity activity, int requestCode) {
        try {
            activity.createPendingResult(requestCode, new Intent(), PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE)
                    .send(Activity.RESULT_CANCELED);
        } catch (PendingIntent.CanceledException ignored) {
            // The activity is gone, so no one waits for the result.
        }
    }
}
