// Stand-in for Minecraft's PlayerManager: the joined players, found by name or UUID.
package net.minecraft.server;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.class_3222;

public class PlayerManager {
    /**
     * Unlike Minecraft's plain list, this copy-on-write list lets callers iterate while players
     * are added or removed.
     */
    private final List<class_3222> players = new CopyOnWriteArrayList<>();

    public class_3222 method_14566(String name) {
        for (class_3222 player : players) {
            if (player.method_7334().getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    public class_3222 method_14602(UUID id) {
        for (class_3222 player : players) {
            if (player.method_5667().equals(id)) {
                return player;
            }
        }
        return null;
    }

    public List<class_3222> getPlayerList() {
        return players;
    }

    void add(class_3222 player) {
        players.add(player);
    }

    void remove(class_3222 player) {
        players.remove(player);
    }
}
