// Stand-in for Minecraft's Registry: what is registered, under its id.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class class_2378<T> {
    private final Map<class_2960, T> entries = new ConcurrentHashMap<>();

    public static <V, T extends V> T method_39197(class_2378<V> registry, class_5321<V> key, T entry) {
        return method_10230(registry, key.getValue(), entry);
    }

    /**
     * Registries never freeze here, unlike Minecraft's, which refuse new entries after startup.
     */
    public static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T entry) {
        if (registry.entries.putIfAbsent(id, entry) != null) {
            throw new IllegalStateException("Duplicate registration for " + id);
        }
        return entry;
    }

    public T get(class_2960 id) {
        return entries.get(id);
    }
}
