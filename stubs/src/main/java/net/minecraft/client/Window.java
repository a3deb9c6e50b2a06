// Stand-in for Minecraft's Window: a GLFW window with no GL context, 1280x720 at GUI scale 2.
package net.minecraft.client;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWErrorCallback;

public class Window {
    public static final int WIDTH = 1280;
    public static final int HEIGHT = 720;
    public static final int GUI_SCALE = 2;

    private final long handle;

    public Window(String title) {
        GLFWErrorCallback.createPrint(System.err).set();
        if (!GLFW.glfwInit()) {
            throw new IllegalStateException("Unable to initialize GLFW (is DISPLAY set?)");
        }
        GLFW.glfwDefaultWindowHints();
        // Minecraft's window, unlike this one, creates an OpenGL context, can be resized and
        // recomputes its scaled size when it is.
        GLFW.glfwWindowHint(GLFW.GLFW_CLIENT_API, GLFW.GLFW_NO_API);
        GLFW.glfwWindowHint(GLFW.GLFW_RESIZABLE, GLFW.GLFW_FALSE);
        this.handle = GLFW.glfwCreateWindow(WIDTH, HEIGHT, title, 0L, 0L);
        if (handle == 0L) {
            throw new IllegalStateException("Unable to create the GLFW window");
        }
    }

    public long method_4490() {
        return handle;
    }

    public int getScaledWidth() {
        return WIDTH / GUI_SCALE;
    }

    public int getScaledHeight() {
        return HEIGHT / GUI_SCALE;
    }

    /** The cursor position in GUI pixels. */
    public double[] getScaledMouse() {
        double[] x = new double[1];
        double[] y = new double[1];
        GLFW.glfwGetCursorPos(handle, x, y);
        return new double[] {x[0] / GUI_SCALE, y[0] / GUI_SCALE};
    }

    public boolean shouldClose() {
        return GLFW.glfwWindowShouldClose(handle);
    }

    public void close() {
        GLFW.glfwDestroyWindow(handle);
        GLFW.glfwTerminate();
    }
}
