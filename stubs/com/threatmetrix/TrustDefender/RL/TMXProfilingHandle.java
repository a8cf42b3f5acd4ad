// Stand-in for the device-profiling SDK (an outside service this project does not hold): a running profile and its result.
package com.threatmetrix.TrustDefender.RL;

public class TMXProfilingHandle {
    public static class Result {
        private final String sessionID;
        private final TMXStatusCode status;

        public Result(String sessionID, TMXStatusCode status) {
            this.sessionID = sessionID;
            this.status = status;
        }

        public String getSessionID() {
            return sessionID;
        }

        public TMXStatusCode getStatus() {
            return status;
        }
    }
}
