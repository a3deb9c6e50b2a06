// Stand-in for Minecraft's Text: a literal string and its formatting.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_2561 {
    private final String string;
    private final List<class_124> formatting = new ArrayList<>();

    private class_2561(String string) {
        this.string = string;
    }

    public static class_2561 method_43470(String string) {
        return new class_2561(string);
    }

    /**
     * Formats just pile up here; Minecraft merges them, a later colour replacing an earlier one.
     */
    public class_2561 method_27692(class_124 format) {
        formatting.add(format);
        return this;
    }

    public String getString() {
        return string;
    }

    public List<class_124> getFormatting() {
        return formatting;
    }
}
