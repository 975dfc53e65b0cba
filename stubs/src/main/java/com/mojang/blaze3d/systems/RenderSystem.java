// Stand-in for the render state: keeps the depth test flag and line width, draws nothing.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    public static boolean depthTest = true;
    public static float lineWidth = 1.0F;

    private RenderSystem() {
    }

    public static void disableDepthTest() {
        depthTest = false;
    }

    public static void enableDepthTest() {
        depthTest = true;
    }

    public static void lineWidth(float width) {
        lineWidth = width;
    }
}
