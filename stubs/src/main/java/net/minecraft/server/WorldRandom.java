// Stand-in for Minecraft's Random of a world.
package net.minecraft.server;

import java.util.Random;

public class WorldRandom {
    private final Random random = new Random();

    public long method_43055() {
        return random.nextLong();
    }
}
