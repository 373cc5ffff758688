/*
 * Keeps a static, thread-safe registry from a Class key to a single instance. register replaces
 * any earlier entry for that type, get casts the stored object back, and the static block seeds
 * PreferenceService before any lookup.
 */
package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's services by type.
 */
public final class ServiceLocator {
    private static final Map<Class<?>, Object> services = new ConcurrentHashMap<Class<?>, Object>();

    static {
        register(PreferenceService.class, new PreferencesProvider());
    }

    public static <T> void register(Class<T> type, T service) {
        services.put(type, service);
    }

    /**
     * An unregistered type gives services.get null, and type.cast(null) returns null rather than
     * throwing.
     */
    public static <T> T get(Class<T> type) {
        return type.cast(services.get(type));
    }
}
