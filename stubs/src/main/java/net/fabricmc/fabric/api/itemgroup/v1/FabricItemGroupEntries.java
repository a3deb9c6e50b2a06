// Stand-in for Fabric API's FabricItemGroupEntries: the stacks that listeners add to an item group.
package net.fabricmc.fabric.api.itemgroup.v1;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1799;

public class FabricItemGroupEntries {
    private final List<class_1799> stacks = new ArrayList<>();

    public void method_45420(class_1799 stack) {
        stacks.add(stack);
    }

    public List<class_1799> stacks() {
        return stacks;
    }
}
