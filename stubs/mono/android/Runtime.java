// Stand-in for the managed runtime (a host program this project does not hold): registering
// records each wrapper class with the method list it hands to the managed side.
package mono.android;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Runtime {
    private static final Map<Class<?>, String> registered = new LinkedHashMap<>();

    private Runtime() {}

    public static synchronized void register(String managedType, Class<?> javaClass, String methods) {
        registered.put(javaClass, managedType + "\n" + methods);
    }
}
