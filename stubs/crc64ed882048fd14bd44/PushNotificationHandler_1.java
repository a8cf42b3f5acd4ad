// Stand-in for the managed program's wrapper of the push-notification handler's base type (part of
// the host program this project does not hold). It only lets jalsanor.PushNotificationHandler, which
// extends it, be built and made; its callbacks would come from the managed side.
package crc64ed882048fd14bd44;

public class PushNotificationHandler_1 implements mono.android.IGCUserPeer {
    public void monodroidAddReference(Object obj) {
    }

    public void monodroidClearReferences() {
    }
}
