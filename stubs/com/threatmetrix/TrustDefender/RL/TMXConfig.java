// Stand-in for the device-profiling SDK (an outside service this project does not hold): its set-up.
package com.threatmetrix.TrustDefender.RL;

import android.content.Context;
import com.threatmetrix.TrustDefender.RL.TMXProfilingConnections.TMXProfilingConnections;

public class TMXConfig {
    public TMXConfig setOrgId(String orgId) {
        return this;
    }

    public TMXConfig setContext(Context context) {
        return this;
    }

    public TMXConfig setFPServer(String server) {
        return this;
    }

    public TMXConfig setProfilingConnections(TMXProfilingConnections connections) {
        return this;
    }

    public TMXConfig disableOption(long option) {
        return this;
    }

    public TMXConfig disableNonfatalLogs() {
        return this;
    }
}
