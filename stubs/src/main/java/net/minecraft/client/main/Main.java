// Stand-in for Minecraft's client program: loads the mod, joins the server and runs the window's frames.
package net.minecraft.client.main;

import java.io.IOException;

import com.mojang.authlib.GameProfile;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.ModLoader;
import net.minecraft.class_310;
import net.minecraft.client.ClientPlayNetworkHandler;
import net.minecraft.client.Window;
import net.minecraft.network.Connection;
import net.minecraft.server.MinecraftServer;

public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws IOException {
        String username = null;
        String server = "localhost:25565";
        for (int i = 0; i + 1 < args.length; i++) {
            if ("--username".equals(args[i])) {
                username = args[i + 1];
            } else if ("--server".equals(args[i])) {
                server = args[i + 1];
            }
        }
        // A missing name ends the program with status 2; Minecraft's client instead makes up a
        // Player name.
        if (username == null || username.isBlank()) {
            System.err.println("Usage: net.minecraft.client.main.Main --username NAME [--server HOST:PORT]");
            System.exit(2);
        }
        int colon = server.lastIndexOf(':');
        String host = colon < 0 ? server : server.substring(0, colon);
        int port = colon < 0 ? 25565 : Integer.parseInt(server.substring(colon + 1));
        start(username, host, port).run();
        System.exit(0);
    }

    /** Loads the mod, opens the window and joins the server; the caller's thread then runs the frames. */
    public static class_310 start(String username, String host, int port) throws IOException {
        ModLoader.load(EnvType.CLIENT);
        Window window = new Window("Minecraft 1.21.5 - " + username);
        ClientPlayNetworkHandler networkHandler = new ClientPlayNetworkHandler(Connection.connect(host, port, username));
        // The UUID is the offline one derived from the name, where Minecraft's client takes it
        // from its session.
        class_310 client = new class_310(new GameProfile(MinecraftServer.offlineUuid(username), username), window, networkHandler);
        networkHandler.listen(client);
        System.out.println("[client] " + username + " joined " + host + ":" + port);
        client.printHeldItem();
        return client;
    }
}
