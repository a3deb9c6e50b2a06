// Stand-in for Minecraft's ServerWorld: only its random.
package net.minecraft.server;

public class ServerWorld {
    private final WorldRandom random = new WorldRandom();

    public WorldRandom method_8409() {
        return random;
    }
}
