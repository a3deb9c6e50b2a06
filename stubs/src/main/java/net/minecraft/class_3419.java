// Stand-in for Minecraft's SoundCategory: the one category that this mod plays in.
package net.minecraft;

public enum class_3419 {
    field_15248
}
