// Stand-in for the managed runtime's peer interface (a host program this project does not hold):
// only the members the Java callable wrappers call.
package mono.android;

public interface IGCUserPeer {
    void monodroidAddReference(Object obj);
    void monodroidClearReferences();
}
