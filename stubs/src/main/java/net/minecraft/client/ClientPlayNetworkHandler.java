// Stand-in for Minecraft's ClientPlayNetworkHandler: the client's connection and the player list that the server sent.
package net.minecraft.client;

import java.util.Collection;
import java.util.List;

import com.mojang.authlib.GameProfile;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;
import net.minecraft.class_640;
import net.minecraft.class_8710;
import net.minecraft.network.Connection;
import net.minecraft.server.MinecraftServer;

public class ClientPlayNetworkHandler {
    private final Connection connection;
    private volatile List<class_640> playerList = List.of();

    public ClientPlayNetworkHandler(Connection connection) {
        this.connection = connection;
    }

    /** Starts reading from the server: player lists are kept, payloads go to the registered receivers. */
    public void listen(class_310 client) {
        connection.listen(new Connection.Listener() {
            @Override
            public void payload(class_8710 payload) {
                ClientPlayNetworking.receive(client, payload);
            }

            @Override
            public void playerList(List<String> names) {
                // The whole list is replaced from names alone, with UUIDs derived from each name;
                // Minecraft's handler updates entries incrementally and takes UUIDs from the
                // server.
                playerList = names.stream().map(name -> new class_640(new GameProfile(MinecraftServer.offlineUuid(name), name))).toList();
            }

            @Override
            public void closed() {
                System.out.println("[client] Disconnected from the server");
            }
        });
    }

    public Collection<class_640> method_2880() {
        return playerList;
    }

    public void send(class_8710 payload) {
        connection.send(payload);
    }

    public void disconnect() {
        connection.close();
    }
}
