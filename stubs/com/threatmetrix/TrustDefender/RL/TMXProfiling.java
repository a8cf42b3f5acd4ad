// Stand-in for the device-profiling SDK (an outside service this project does not hold). Nothing is
// collected or sent: a profile ends at once, OK, under the session id it was given.
package com.threatmetrix.TrustDefender.RL;

public class TMXProfiling {
    public interface EndNotifier {
        void complete(TMXProfilingHandle.Result result);
    }

    private static final TMXProfiling INSTANCE = new TMXProfiling();

    public static TMXProfiling getInstance() {
        return INSTANCE;
    }

    public void init(TMXConfig config) {
    }

    public TMXProfilingHandle profile(TMXProfilingOptions options, EndNotifier notifier) {
        notifier.complete(new TMXProfilingHandle.Result(options.sessionID, TMXStatusCode.TMX_OK));
        return new TMXProfilingHandle();
    }
}
