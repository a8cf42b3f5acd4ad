// Stand-in for the device-profiling SDK (an outside service this project does not hold): its connection settings.
package com.threatmetrix.TrustDefender.RL.TMXProfilingConnections;

import java.util.concurrent.TimeUnit;

public class TMXProfilingConnections {
    public TMXProfilingConnections setConnectionTimeout(int timeout, TimeUnit unit) {
        return this;
    }

    public TMXProfilingConnections disableNonfatalLogs() {
        return this;
    }
}
