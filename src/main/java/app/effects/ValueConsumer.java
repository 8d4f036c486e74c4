package app.effects;

import java.util.function.Consumer;

import kotlin.jvm.internal.Intrinsics;

/**
 * Passes each received value to target.updateRow. Values that are not Integer fail the cast.
 */
public final class ValueConsumer<T> implements Consumer  {
    public final ReactionDiffusion target;

    @Override
    public void accept(Object value) {
        Integer y = (Integer) value;
        Intrinsics.checkNotNullExpressionValue(y, "y");
        this.target.updateRow(y.intValue());
    }

    public ValueConsumer(ReactionDiffusion target) {
        this.target = target;
    }
}
