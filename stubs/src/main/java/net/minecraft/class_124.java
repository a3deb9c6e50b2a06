// Stand-in for Minecraft's Formatting: the text colours that this mod's tooltip uses.
package net.minecraft;

public enum class_124 {
    field_1065,
    field_1054,
    field_1080,
    field_1063
}
