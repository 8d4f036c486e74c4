/*
 * Mutable 2D vector of doubles. add, minusAssign and timesAssign change the receiver in place, so
 * copy is the way to keep an unchanged value; for example, (1, 2) after timesAssign(3) becomes (3,
 * 6).
 */
package app.effects;

import kotlin.jvm.internal.Intrinsics;

public final class Vector2 {
    public double x;
    public double y;

    public final Vector2 copy() {
        return new Vector2(this);
    }

    public final void add(Vector2 other) {
        if (other != null) {
            this.x += other.x;
            this.y += other.y;
        } else {
            Intrinsics.checkNotNullParameter(other, "other");
            throw null;
        }
    }

    public final void timesAssign(double factor) {
        this.x *= factor;
        this.y *= factor;
    }

    /**
     * Unlike add, this has no null check; a null other fails with NullPointerException.
     */
    public final void minusAssign(Vector2 other) {
        this.x -= other.x;
        this.y -= other.y;
    }

    public Vector2(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public Vector2(Vector2 other) {
        if (other != null) {
            this.x = other.x;
            this.y = other.y;
            return;
        }

        Intrinsics.checkNotNullParameter(other, "other");
        throw null;
    }

}
