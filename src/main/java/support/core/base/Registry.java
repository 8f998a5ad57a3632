package support.core.base;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the objects the SDK registers when it starts (PracticeSession.initialize registers its Stroke), one per class:
 * a later one of the same class replaces the earlier.
 */
public class Registry {
    private static final Map<Class<?>, Object> objects = new HashMap<>();

    public static synchronized void register(Object object) {
        objects.put(object.getClass(), object);
    }
}
