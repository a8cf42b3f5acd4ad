// Stand-in for the device-profiling SDK (an outside service this project does not hold): the status of a profile.
package com.threatmetrix.TrustDefender.RL;

public enum TMXStatusCode {
    TMX_OK("profile sent"),
    TMX_NetworkTimeout_Error("network timed out"),
    TMX_ProfileTimeout_Error("profile timed out");

    private final String desc;

    TMXStatusCode(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }
}
