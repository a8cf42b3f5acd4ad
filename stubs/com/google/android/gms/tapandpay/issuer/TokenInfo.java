// Stand-in for Google's TapAndPay token record (a device wallet service, not served by any registry):
// only the members this project's code reads.
package com.google.android.gms.tapandpay.issuer;

public class TokenInfo {
    private final String issuerTokenId;
    private final String fpanLastFour;
    private final int tokenState;
    private final boolean isDefaultToken;

    public TokenInfo(String issuerTokenId, String fpanLastFour, int tokenState, boolean isDefaultToken) {
        this.issuerTokenId = issuerTokenId;
        this.fpanLastFour = fpanLastFour;
        this.tokenState = tokenState;
        this.isDefaultToken = isDefaultToken;
    }

    public String getIssuerTokenId() {
        return issuerTokenId;
    }

    public String getFpanLastFour() {
        return fpanLastFour;
    }

    public int getTokenState() {
        return tokenState;
    }

    public boolean getIsDefaultToken() {
        return isDefaultToken;
    }
}
