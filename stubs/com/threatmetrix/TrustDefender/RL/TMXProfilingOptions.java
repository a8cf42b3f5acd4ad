// Stand-in for the device-profiling SDK (an outside service this project does not hold): the options of one profile.
package com.threatmetrix.TrustDefender.RL;

import java.util.List;

public class TMXProfilingOptions {
    String sessionID;

    public TMXProfilingOptions setCustomAttributes(List<String> attributes) {
        return this;
    }

    public TMXProfilingOptions setSessionID(String sessionID) {
        this.sessionID = sessionID;
        return this;
    }
}
