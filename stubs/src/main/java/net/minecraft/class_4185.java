// Stand-in for Minecraft's ButtonWidget: a labelled rectangle that runs its action when clicked.
package net.minecraft;

public class class_4185 {
    private final class_2561 message;
    private final PressAction onPress;
    private final int x, y, width, height;

    private class_4185(class_2561 message, PressAction onPress, int x, int y, int width, int height) {
        this.message = message;
        this.onPress = onPress;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public static Builder method_46430(class_2561 message, PressAction onPress) {
        return new Builder(message, onPress);
    }

    /**
     * Checks only the rectangle, with no active or visible flag as Minecraft's widgets have.
     */
    public boolean isMouseOver(double mouseX, double mouseY) {
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    public void onPress() {
        onPress.onPress(this);
    }

    /**
     * Draws flat rectangles, with a lighter border on hover, and centred text instead of
     * Minecraft's button sprites.
     */
    public void render(class_332 context, class_327 textRenderer, int mouseX, int mouseY) {
        context.method_25294(x, y, x + width, y + height, isMouseOver(mouseX, mouseY) ? 0xFF8A8A8A : 0xFF5A5A5A);
        context.method_25294(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF3A3A3A);
        context.method_25300(textRenderer, message.getString(), x + width / 2, y + (height - 8) / 2, 0xFFFFFFFF);
    }

    @FunctionalInterface
    public interface PressAction {
        void onPress(class_4185 button);
    }

    public static class Builder {
        private final class_2561 message;
        private final PressAction onPress;
        private int x, y, width = 150, height = 20;

        private Builder(class_2561 message, PressAction onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder method_46434(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public class_4185 method_46431() {
            return new class_4185(message, onPress, x, y, width, height);
        }
    }
}
