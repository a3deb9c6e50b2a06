// Stand-in for Minecraft's dedicated server program: loads the mod and serves players on 127.0.0.1.
package net.minecraft.server;

import java.io.IOException;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.ModLoader;

public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        int port = 25565;
        for (int i = 0; i + 1 < args.length; i++) {
            if ("--port".equals(args[i])) {
                port = Integer.parseInt(args[i + 1]);
            }
        }
        MinecraftServer server = start(port);
        System.out.println("[server] Listening on 127.0.0.1:" + server.getPort());
        Thread.currentThread().join();
    }

    /** Loads the mod and starts a server on the port (0 picks a free one). */
    public static MinecraftServer start(int port) throws IOException {
        ModLoader.load(EnvType.SERVER);
        return new MinecraftServer(port);
    }
}
