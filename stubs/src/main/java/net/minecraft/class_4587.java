// Stand-in for Minecraft's MatrixStack: a stack of 2D translations.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

public class class_4587 {
    private final Deque<float[]> stack = new ArrayDeque<>();

    public class_4587() {
        stack.push(new float[] {0f, 0f});
    }

    public void method_22903() {
        float[] top = stack.peek();
        stack.push(new float[] {top[0], top[1]});
    }

    public void method_22909() {
        stack.pop();
    }

    public void method_46416(float x, float y, float z) {
        // Z is ignored and only 2D offsets are kept; Minecraft's MatrixStack keeps a full 4x4
        // transform.
        float[] top = stack.peek();
        top[0] += x;
        top[1] += y;
    }

    int offsetX() {
        return Math.round(stack.peek()[0]);
    }

    int offsetY() {
        return Math.round(stack.peek()[1]);
    }
}
