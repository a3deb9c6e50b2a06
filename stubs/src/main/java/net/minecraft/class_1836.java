// Stand-in for Minecraft's TooltipType: how much a tooltip shows.
package net.minecraft;

public enum class_1836 {
    BASIC
}
