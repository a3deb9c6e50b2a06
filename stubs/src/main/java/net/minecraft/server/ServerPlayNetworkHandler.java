// Stand-in for Minecraft's ServerPlayNetworkHandler: a joined player and its connection.
package net.minecraft.server;

import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.network.Connection;

public class ServerPlayNetworkHandler {
    public final class_3222 field_14140;
    private final Connection connection;

    public ServerPlayNetworkHandler(class_3222 player, Connection connection) {
        this.field_14140 = player;
        this.connection = connection;
    }

    public void send(class_8710 payload) {
        connection.send(payload);
    }

    public Connection getConnection() {
        return connection;
    }
}
