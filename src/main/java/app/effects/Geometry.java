/*
 * Four corners spanning clip space from -1 to 1 on both axes, three floats each, twelve floats in
 * all.
 */
package app.effects;

/**
 * A full-screen quad as x, y, z floats, drawn as one triangle strip, counter-clockwise so that
 * culling back faces keeps it.
 */
public final class Geometry {
    public static final float[] vertices = {
            -1f, -1f, 0f,
            1f, -1f, 0f,
            -1f, 1f, 0f,
            1f, 1f, 0f
    };
}
