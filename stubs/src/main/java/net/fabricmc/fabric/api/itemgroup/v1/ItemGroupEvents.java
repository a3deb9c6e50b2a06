// Stand-in for Fabric API's ItemGroupEvents: one entries event per item group key.
package net.fabricmc.fabric.api.itemgroup.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_5321;
import net.minecraft.class_7706;

public final class ItemGroupEvents {
    private static final Map<class_5321<class_7706>, Event<ModifyEntries>> EVENTS = new ConcurrentHashMap<>();

    private ItemGroupEvents() {
    }

    public static Event<ModifyEntries> modifyEntriesEvent(class_5321<class_7706> group) {
        return EVENTS.computeIfAbsent(group, key -> new Event<>());
    }

    /** Fills every group's entries in turn, as the creative tabs do when they are built. */
    public static FabricItemGroupEntries collectEntries() {
        FabricItemGroupEntries entries = new FabricItemGroupEntries();
        for (Event<ModifyEntries> event : EVENTS.values()) {
            event.listeners().forEach(listener -> listener.modifyEntries(entries));
        }
        return entries;
    }

    @FunctionalInterface
    public interface ModifyEntries {
        void modifyEntries(FabricItemGroupEntries entries);
    }
}
