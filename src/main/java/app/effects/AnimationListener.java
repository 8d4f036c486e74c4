/*
 * Turns each animator tick into a colour from the gradient and paints the background of the view's
 * image with it, so a running ValueAnimator cycles the polygon through the gradient. The listener
 * keeps no state beyond the three values fixed at construction.
 */
package app.effects;

import android.animation.ValueAnimator;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

/**
 * Colours the polygon behind LessonBackgroundView's image with the gradient at each animated
 * value from 0 to 10000. Kind 0 tints the drawable, kind 1 sets a colour filter.
 */
public final class AnimationListener implements ValueAnimator.AnimatorUpdateListener {
    private final int kind;
    private final LessonBackgroundView view;
    private final ColorGradient gradient;

    public AnimationListener(int kind, LessonBackgroundView view, ColorGradient gradient) {
        this.kind = kind;
        this.view = view;
        this.gradient = gradient;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Dividing by 10000 maps the animated value onto the gradient's 0..1 range, so 5000
        // becomes 0.5. With three colours, 0.5 gives the middle one, as the gradient test shows.
        int color = gradient.lookupColor((Float) animation.getAnimatedValue() / 10000);
        Drawable background = view.imageView.getBackground();
        if (kind == 0) {
            background.setTint(color);
        } else {
            // mutate() gives this drawable its own state before the filter is set, so the filter
            // stays off drawables that shared that state. SRC_IN keeps the shape's coverage and
            // replaces its colour.
            background.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }
}
