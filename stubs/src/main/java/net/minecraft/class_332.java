// Stand-in for Minecraft's DrawContext: fills and text drawn into an image; keeps the strings drawn.
package net.minecraft;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

public class class_332 {
    private final BufferedImage image;
    private final class_4587 matrices = new class_4587();
    private final List<DrawnText> drawnText = new ArrayList<>();

    public class_332(BufferedImage image) {
        this.image = image;
    }

    public class_4587 method_51448() {
        return matrices;
    }

    /** Fills the rectangle between the two corners, blending the ARGB colour over what is there. */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        // Only the translation of the matrix stack applies here; Minecraft's DrawContext also
        // applies the scale and rotation that the matrices hold.
        int left = Math.max(0, Math.min(x1, x2) + matrices.offsetX());
        int right = Math.min(image.getWidth(), Math.max(x1, x2) + matrices.offsetX());
        int top = Math.max(0, Math.min(y1, y2) + matrices.offsetY());
        int bottom = Math.min(image.getHeight(), Math.max(y1, y2) + matrices.offsetY());
        int alpha = color >>> 24;
        if (alpha == 0) {
            return;
        }
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                image.setRGB(x, y, alpha == 255 ? color : blend(image.getRGB(x, y), color, alpha));
            }
        }
    }

    public void method_25300(class_327 textRenderer, String text, int centerX, int y, int color) {
        method_25303(textRenderer, text, centerX - textRenderer.method_1727(text) / 2, y, color);
    }

    public void method_25303(class_327 textRenderer, String text, int x, int y, int color) {
        drawnText.add(new DrawnText(text, x + matrices.offsetX(), y + matrices.offsetY()));
        int argb = (color & 0xFC000000) == 0 ? color | 0xFF000000 : color;
        int shadow = (argb & 0xFF000000) | ((argb & 0xFCFCFC) >> 2);
        drawString(textRenderer, text, x + 1, y + 1, shadow);
        drawString(textRenderer, text, x, y, argb);
    }

    /** The strings drawn into this frame, in order, with where they start on the screen. */
    public List<DrawnText> getDrawnText() {
        return drawnText;
    }

    public record DrawnText(String text, int x, int y) {
    }

    private void drawString(class_327 textRenderer, String text, int x, int y, int argb) {
        Graphics2D graphics = image.createGraphics();
        graphics.setFont(class_327.FONT);
        graphics.setColor(new Color(argb, true));
        graphics.drawString(text, x + matrices.offsetX(), y + matrices.offsetY() + textRenderer.ascent());
        graphics.dispose();
    }

    private static int blend(int dst, int src, int alpha) {
        int inv = 255 - alpha;
        int r = (((src >> 16) & 0xFF) * alpha + ((dst >> 16) & 0xFF) * inv) / 255;
        int g = (((src >> 8) & 0xFF) * alpha + ((dst >> 8) & 0xFF) * inv) / 255;
        int b = ((src & 0xFF) * alpha + (dst & 0xFF) * inv) / 255;
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }
}
