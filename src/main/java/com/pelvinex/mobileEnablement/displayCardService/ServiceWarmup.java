/*
 * Does all of its work at class load: the static block calls several Android framework static
 * getters and drops their results, sets the public enabled flag to Boolean.TRUE and derives
 * mixedCounter from counter.
 */
package com.pelvinex.mobileEnablement.displayCardService;

import android.media.AudioTrack;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

public final class ServiceWarmup {
    private static int counter;
    public static final Boolean enabled;
    private static int mixedCounter;

    static {
        mixedCounter = 1;
        initialize();
        KeyEvent.getMaxKeyCode();
        ViewConfiguration.getMaximumFlingVelocity();
        AudioTrack.getMinVolume();
        ExpandableListView.getPackedPositionForGroup(0);
        ViewConfiguration.getDoubleTapTimeout();
        ExpandableListView.getPackedPositionForGroup(0);
        AudioTrack.getMaxVolume();
        android.os.Process.myPid();
        ViewConfiguration.getPressedStateDuration();
        enabled = Boolean.TRUE;
        // counter is never assigned, so it is 0 here: next = 15, mixedCounter = 15, and 15 is odd,
        // so the branch below is skipped.
        int next = counter + 15;
        mixedCounter = next % 128;
        if (next % 2 == 0) {
            int trap = 94 / 0;
        }
    }

    static void initialize() {}
}
