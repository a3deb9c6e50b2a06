// Stand-in for Minecraft's dedicated server: accepts players on loopback and runs tasks on its one server thread.
package net.minecraft.server;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.mojang.authlib.GameProfile;

import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.network.Connection;

/**
 * Accepts loopback sockets, reads each login name, and runs join and leave bookkeeping on one
 * server-thread executor.
 */
public class MinecraftServer {
    private final ServerSocket serverSocket;
    private final ExecutorService serverThread = Executors.newSingleThreadExecutor(task -> new Thread(task, "Server thread"));
    private final PlayerManager playerManager = new PlayerManager();
    private final ServerWorld world = new ServerWorld();

    public MinecraftServer(int port) throws IOException {
        // Binds only to loopback, unlike a real dedicated server, which uses its configured
        // server-ip or all interfaces when that is blank.
        this.serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::acceptPlayers, "Server connections");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void execute(Runnable task) {
        serverThread.execute(task);
    }

    public PlayerManager method_3760() {
        return playerManager;
    }

    public ServerWorld getWorld() {
        return world;
    }

    /** The UUID that an offline server gives a player of this name. */
    public static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    private void acceptPlayers() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                new Thread(() -> join(socket), "Server login").start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void join(Socket socket) {
        Connection connection;
        String name;
        try {
            connection = new Connection(socket, false);
            name = connection.readLogin();
        } catch (IOException e) {
            return;
        }
        class_3222 player = new class_3222(this, new GameProfile(offlineUuid(name), name));
        ServerPlayNetworkHandler handler = new ServerPlayNetworkHandler(player, connection);
        player.networkHandler = handler;
        // Fabric's INIT and JOIN events never fire here, unlike the real Fabric API; only
        // DISCONNECT listeners run.
        execute(() -> {
            playerManager.add(player);
            System.out.println("[server] " + name + " joined the game");
            sendPlayerList();
        });
        connection.listen(new Connection.Listener() {
            @Override
            public void payload(class_8710 payload) {
                ServerPlayNetworking.receive(player, payload);
            }

            @Override
            public void closed() {
                execute(() -> {
                    for (ServerPlayConnectionEvents.Disconnect listener : ServerPlayConnectionEvents.DISCONNECT.listeners()) {
                        listener.onPlayDisconnect(handler, MinecraftServer.this);
                    }
                    playerManager.remove(player);
                    System.out.println("[server] " + name + " left the game");
                    sendPlayerList();
                });
            }
        });
    }

    private void sendPlayerList() {
        List<String> names = playerManager.getPlayerList().stream().map(player -> player.method_7334().getName()).toList();
        for (class_3222 player : playerManager.getPlayerList()) {
            player.networkHandler.getConnection().sendPlayerList(names);
        }
    }
}
