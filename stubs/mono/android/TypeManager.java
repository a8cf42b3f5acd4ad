// Stand-in for the managed runtime's type manager (a host program this project does not hold):
// activating a peer records it; the managed object it would create does not exist here.
package mono.android;

import java.util.ArrayList;
import java.util.List;

public final class TypeManager {
    private static final List<Object> activated = new ArrayList<>();

    private TypeManager() {}

    public static synchronized void Activate(String managedType, String signature, Object peer, Object[] args) {
        activated.add(peer);
    }
}
