// Stand-in for Minecraft's ServerPlayerEntity: a joined player, its server, world and connection.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.ServerPlayNetworkHandler;
import net.minecraft.server.ServerWorld;

public class class_3222 extends class_1657 {
    private final MinecraftServer server;
    public ServerPlayNetworkHandler networkHandler;

    public class_3222(MinecraftServer server, GameProfile profile) {
        super(profile);
        this.server = server;
    }

    public MinecraftServer method_5682() {
        return server;
    }

    /**
     * Gives whatever world the server returns; Minecraft gives the player's current world.
     */
    public ServerWorld method_51469() {
        return server.getWorld();
    }
}
