// Stand-in for Minecraft's TextRenderer: measures text in the font that class_332 draws with.
package net.minecraft;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class class_327 {
    /**
     * AWT monospaced font; Minecraft measures its own bitmap font, so widths differ.
     */
    static final Font FONT = new Font(Font.MONOSPACED, Font.PLAIN, 9);
    private final FontMetrics metrics;

    public class_327() {
        Graphics2D graphics = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
        this.metrics = graphics.getFontMetrics(FONT);
        graphics.dispose();
    }

    public int method_1727(String text) {
        return metrics.stringWidth(text);
    }

    int ascent() {
        return metrics.getAscent();
    }
}
