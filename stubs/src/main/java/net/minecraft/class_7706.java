// Stand-in for Minecraft's ItemGroups: the key of the item group that this mod adds to.
package net.minecraft;

public final class class_7706 {
    public static final class_5321<class_7706> field_41060 = class_5321.method_29179(
            class_5321.ofRegistry(class_2960.method_60655("minecraft", "item_group")), class_2960.method_60655("minecraft", "tools_and_utilities"));

    private class_7706() {
    }
}
