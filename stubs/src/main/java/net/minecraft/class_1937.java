// Stand-in for Minecraft's World: which side it is on, and playing a sound at a place.
package net.minecraft;

import java.util.Locale;

public class class_1937 {
    public final boolean field_9236;

    public class_1937(boolean isClient) {
        this.field_9236 = isClient;
    }

    /**
     * This only prints, while Minecraft plays the sound.
     */
    public void method_43128(class_1657 source, double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch) {
        class_1144.printSoundLine("play at " + String.format(Locale.ROOT, "%.1f %.1f %.1f", x, y, z), sound, category, volume, pitch);
    }
}
