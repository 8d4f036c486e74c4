package app.effects;

import java.util.function.Consumer;

import kotlin.jvm.internal.Intrinsics;

/**
 * Passes each received value to target.updateY. Values that are not Integer fail the cast.
 */
public final class ValueConsumer<T> implements Consumer  {
    public final FrameRenderer target;

    @Override
    public void accept(Object value) {
        Integer y = (Integer) value;
        FrameRenderer renderer = this.target;
        Intrinsics.a(y, "y");
        renderer.updateY(y.intValue());
    }

    public ValueConsumer(FrameRenderer target) {
        this.target = target;
    }
}
