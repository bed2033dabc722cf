/*
 * Blends two packed ARGB colour ints for an animator. Red, green and blue are decoded to linear
 * values with an exponent of 2.2, mixed by the animation fraction, re-encoded and repacked. Alpha
 * is mixed as a plain 0..1 fraction without the exponent.
 */
package ui.animation;

import android.animation.TypeEvaluator;

import androidx.appcompat.widget.t0_2;

public class ColorEvaluator implements TypeEvaluator {

    /**
     * Holds no state, so one shared instance can serve every animator.
     */
    public static final ColorEvaluator INSTANCE = new ColorEvaluator();

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        // Start and end values must be boxed Integers; anything else throws ClassCastException.
        int startInt = (Integer) startValue;
        float startA = ((startInt >> 24) & 0xff) / 255.0f;
	// Each channel is masked to 0..255, scaled to 0..1 and raised to 2.2. For example, 128 gives
	// 128/255 ≈ 0.502, and 0.502^2.2 ≈ 0.2195.
	float startR = (float) Math.pow(((startInt >> 16) & 0xff) / 255.0f, 2.2);
        float startG = (float) Math.pow(((startInt >>  8) & 0xff) / 255.0f, 2.2);
        float startB = (float) Math.pow(( startInt        & 0xff) / 255.0f, 2.2);

        int endInt = (Integer) endValue;
        float endA = ((endInt >> 24) & 0xff) / 255.0f;
	float endR = (float) Math.pow(((endInt >> 16) & 0xff) / 255.0f, 2.2);
        float endG = (float) Math.pow(((endInt >>  8) & 0xff) / 255.0f, 2.2);
        float endB = (float) Math.pow(( endInt        & 0xff) / 255.0f, 2.2);

        // interpolate in linear color space
        startA = t0_2.d(endA, startA, fraction, startA);

        startR = t0_2.d(endR, startR, fraction, startR);
        startG = t0_2.d(endG, startG, fraction, startG);
        startB = t0_2.d(endB, startB, fraction, startB);

        // back to gamma-encoded values
	startR = (float) Math.pow(startR, 1 / 2.2);
	startG = (float) Math.pow(startG, 1 / 2.2);
	startB = (float) Math.pow(startB, 1 / 2.2);

	startR *= 255;
	startG *= 255;
	startB *= 255;

        int endA_ = Math.round(startA * 255.0f);

        // now back to 0..255
        int endR_ = Math.round(startR);
        int endG_ = Math.round(startG);
        int endB_ = Math.round(startB);

        // re-pack into int
        return (endA_ << 24) | (endR_ << 16) | (endG_ << 8) | endB_;
    }
}
