// Stand-in for Minecraft's Item: its settings, glint, use and tooltip.
package net.minecraft;

import java.util.function.Consumer;

public class class_1792 {
    private final class_5321<class_1792> registryKey;

    public class_1792(class_1793 settings) {
        if (settings.registryKey == null) {
            throw new NullPointerException("Item id not set");
        }
        this.registryKey = settings.registryKey;
    }

    /**
     * Always false here; Minecraft's Item shows a glint for enchanted stacks or a glint override.
     */
    public boolean method_7886(class_1799 stack) {
        return false;
    }

    public class_1269 method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        return class_1269.field_5811;
    }

    public void method_67187(class_1799 stack, class_9635 context, class_10712 displayComponent, Consumer<class_2561> textConsumer, class_1836 type) {
    }

    public String getTranslationKey() {
        return "item." + registryKey.getValue().getNamespace() + "." + registryKey.getValue().getPath();
    }

    public static class class_1793 {
        private class_5321<class_1792> registryKey;
        private int maxCount = 64;

        public class_1793 method_63686(class_5321<class_1792> key) {
            this.registryKey = key;
            return this;
        }

        public class_1793 method_7889(int count) {
            this.maxCount = count;
            return this;
        }
    }

    /** The context that tooltips are built in. */
    public static class class_9635 {
        public static final class_9635 DEFAULT = new class_9635();
    }
}
