// Stand-in for Minecraft's MinecraftClient: the player, world, open screen and the frame loop.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.imageio.ImageIO;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.minecraft.client.ClientPlayNetworkHandler;
import net.minecraft.client.Window;

import org.lwjgl.glfw.GLFW;

public class class_310 {
    private static volatile class_310 instance;

    public class_1657 field_1724;
    public class_1937 field_1687;
    public volatile class_437 field_1755;

    private final Window window;
    private final ClientPlayNetworkHandler networkHandler;
    private final class_327 textRenderer = new class_327();
    private final class_1144 soundManager = new class_1144();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final class_1799 heldStack;
    private volatile BufferedImage lastFrame;
    private volatile List<class_332.DrawnText> lastFrameText = List.of();

    public class_310(GameProfile profile, Window window, ClientPlayNetworkHandler networkHandler) {
        this.window = window;
        this.networkHandler = networkHandler;
        this.field_1724 = new class_1657(profile);
        this.field_1687 = new class_1937(true);
        List<class_1799> stacks = ItemGroupEvents.collectEntries().stacks();
        // The held stack is fixed to the first collected item-group entry; Minecraft takes it from
        // the player's selected inventory slot.
        this.heldStack = stacks.isEmpty() ? null : stacks.get(0);
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    public void method_1507(class_437 screen) {
        field_1755 = screen;
        // The screen being replaced is not told it was removed, though Minecraft's setScreen calls
        // its removed method.
        if (screen != null) {
            screen.init(this, window.getScaledWidth(), window.getScaledHeight());
        }
    }

    public class_1144 method_1483() {
        return soundManager;
    }

    public Window method_22683() {
        return window;
    }

    public ClientPlayNetworkHandler method_1562() {
        return networkHandler;
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    public class_327 getTextRenderer() {
        return textRenderer;
    }

    /** The last frame drawn, as a screenshot would save it. */
    public BufferedImage getLastFrame() {
        return lastFrame;
    }

    /** The strings that the last frame drew, for tests that read what the screen shows. */
    public List<String> getLastFrameText() {
        return lastFrameText.stream().map(class_332.DrawnText::text).toList();
    }

    /** The same strings with where they were drawn. */
    public List<class_332.DrawnText> getLastFrameTextPlaces() {
        return lastFrameText;
    }

    /** Prints the held item as its tooltip shows it: name, glint and tooltip lines. */
    public void printHeldItem() {
        if (heldStack == null) {
            System.out.println("[client] Holding nothing");
            return;
        }
        class_1792 item = heldStack.getItem();
        System.out.println("[client] Holding: " + translate(item.getTranslationKey()));
        System.out.println("[client] Glint: " + item.method_7886(heldStack));
        List<class_2561> lines = new ArrayList<>();
        item.method_67187(heldStack, class_1792.class_9635.DEFAULT, class_10712.DEFAULT, lines::add, class_1836.BASIC);
        for (class_2561 line : lines) {
            System.out.println("[client] Tooltip: " + line.getString() + " " + line.getFormatting());
        }
    }

    /** Runs frames until the window is closed, then disconnects. */
    public void run() {
        long handle = window.method_4490();
        GLFW.glfwSetKeyCallback(handle, (win, key, scanCode, action, modifiers) -> {
            if (action == GLFW.GLFW_RELEASE) {
                return;
            }
            if (key == GLFW.GLFW_KEY_F2 && action == GLFW.GLFW_PRESS) {
                saveScreenshot();
            } else if (field_1755 != null) {
                field_1755.method_25404(key, scanCode, modifiers);
            }
        });
        GLFW.glfwSetMouseButtonCallback(handle, (win, button, action, modifiers) -> {
            if (action != GLFW.GLFW_PRESS) {
                return;
            }
            double[] mouse = window.getScaledMouse();
            if (field_1755 != null) {
                field_1755.mouseClicked(mouse[0], mouse[1], button);
            } else if (button == GLFW.GLFW_MOUSE_BUTTON_RIGHT && heldStack != null) {
                heldStack.getItem().method_7836(field_1687, field_1724, class_1268.MAIN_HAND);
            }
        });
        while (!window.shouldClose()) {
            long frameStart = System.nanoTime();
            GLFW.glfwPollEvents();
            Runnable task;
            while ((task = tasks.poll()) != null) {
                task.run();
            }
            renderFrame();
            // Frames are paced to about 16 ms; Minecraft paces them by its frame-rate limit
            // setting.
            long sleepMillis = 16L - (System.nanoTime() - frameStart) / 1_000_000L;
            if (sleepMillis > 0) {
                try {
                    Thread.sleep(sleepMillis);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        networkHandler.disconnect();
        window.close();
    }

    private void renderFrame() {
        BufferedImage image = new BufferedImage(window.getScaledWidth(), window.getScaledHeight(), BufferedImage.TYPE_INT_ARGB);
        class_332 context = new class_332(image);
        double[] mouse = window.getScaledMouse();
        class_437 screen = field_1755;
        if (screen != null) {
            // The partial tick is always 1.0 here, where Minecraft passes the real fraction of a
            // tick.
            screen.method_25394(context, (int) mouse[0], (int) mouse[1], 1.0f);
        } else {
            context.method_25294(0, 0, image.getWidth(), image.getHeight(), 0xFF78A7FF);
            context.method_25294(0, image.getHeight() * 2 / 3, image.getWidth(), image.getHeight(), 0xFF5D9B3A);
            if (heldStack != null) {
                context.method_25303(textRenderer, translate(heldStack.getItem().getTranslationKey()), 8, image.getHeight() - 16, 0xFFFFFFFF);
            }
        }
        lastFrame = image;
        lastFrameText = List.copyOf(context.getDrawnText());
    }

    private void saveScreenshot() {
        BufferedImage frame = lastFrame;
        if (frame == null) {
            return;
        }
        // Names carry milliseconds and are never retried; Minecraft names by the second and adds a
        // counter when the file exists.
        File file = new File("screenshots", new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss.SSS").format(new Date()) + ".png");
        try {
            file.getParentFile().mkdirs();
            ImageIO.write(frame, "png", file);
            System.out.println("[client] Saved screenshot as " + file.getPath());
        } catch (IOException e) {
            System.out.println("[client] Couldn't save screenshot: " + e.getMessage());
        }
    }

    private static String translate(String key) {
        // Reads the key's namespace's en_us.json on every call; Minecraft loads the chosen
        // language for all namespaces once per resource reload.
        String namespace = key.split("\\.")[1];
        try (InputStream in = class_310.class.getClassLoader().getResourceAsStream("assets/" + namespace + "/lang/en_us.json")) {
            if (in != null) {
                JsonObject lang = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                if (lang.has(key)) {
                    return lang.get(key).getAsString();
                }
            }
        } catch (IOException ignored) {
        }
        return key;
    }
}
