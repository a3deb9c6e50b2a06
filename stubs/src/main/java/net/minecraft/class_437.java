// Stand-in for Minecraft's Screen: size, text renderer, widgets, keys and closing.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.glfw.GLFW;

public abstract class class_437 {
    protected final class_2561 title;
    protected class_310 field_22787;
    protected class_327 field_22793;
    public int field_22789;
    public int field_22790;
    private final List<class_4185> widgets = new ArrayList<>();

    protected class_437(class_2561 title) {
        this.title = title;
    }

    /** Called by the client when the screen is opened: sets its client, text renderer and size, then builds it. */
    public final void init(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.getTextRenderer();
        this.field_22789 = width;
        this.field_22790 = height;
        widgets.clear();
        method_25426();
    }

    protected void method_25426() {
    }

    protected <T extends class_4185> T method_37063(T widget) {
        widgets.add(widget);
        return widget;
    }

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        method_25420(context, mouseX, mouseY, delta);
        for (class_4185 widget : widgets) {
            widget.render(context, field_22793, mouseX, mouseY);
        }
    }

    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25294(0, 0, field_22789, field_22790, 0xC0101010);
    }

    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE && method_25422()) {
            method_25419();
            return true;
        }
        // Only Escape is handled; Minecraft's Screen also moves focus with Tab and the arrow keys.
        return false;
    }

    /** A mouse click at GUI coordinates: the widget under it runs its action. */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (class_4185 widget : List.copyOf(widgets)) {
            if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT && widget.isMouseOver(mouseX, mouseY)) {
                // No click sound plays here; Minecraft's buttons play one when pressed.
                widget.onPress();
                return true;
            }
        }
        return false;
    }

    public boolean method_25422() {
        return true;
    }

    public void method_25419() {
        field_22787.method_1507(null);
    }

    public boolean method_25421() {
        return true;
    }
}
