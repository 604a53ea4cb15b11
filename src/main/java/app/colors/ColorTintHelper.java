package app.colors;

import android.content.Context;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;
import com.google.android.material.R;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.resources.MaterialAttributes;

/**
 * Blends colors with a tint whose strength grows logarithmically with the input value.
 */
public class ColorTintHelper {
    /**
     * Evaluates to Math.round(5.1) = 5, the value passed with overlayColor in blendColor.
     */
    private static final int OVERLAY_ALPHA = (int) Math.round(255d / 50d);

    private final boolean enabled;
    private final int tintColor;
    private final int overlayColor;
    private final int surfaceColor;
    private final float density;

    public ColorTintHelper(Context context) {
        this(
                MaterialAttributes.resolveBoolean(context, R.attr.elevationOverlayEnabled, false),
                MaterialColors.getColor(context, R.attr.elevationOverlayColor, 0),
                MaterialColors.getColor(context, R.attr.elevationOverlayAccentColor, 0),
                MaterialColors.getColor(context, R.attr.colorSurface, 0),
                context.getResources().getDisplayMetrics().density
        );
    }

    public ColorTintHelper(
            boolean enabled,
            int tintColor,
            int overlayColor,
            int surfaceColor,
            float density
    ) {
        this.enabled = enabled;
        this.tintColor = tintColor;
        this.overlayColor = overlayColor;
        this.surfaceColor = surfaceColor;
        this.density = density;
    }

    private boolean isSurfaceColor(int color) {
        return ColorUtils.setAlphaComponent(color, 255) == surfaceColor;
    }

    /**
     * Map an input value to a 0.0–1.0 interpolation factor
     * using a logarithmic curve over the value divided by the display density.
     *
     * @param value Input value
     * @return 0.0–1.0 interpolation factor
     */
    public float computeScaleFactor(float value) {
        // A zero or negative input, or a non-positive density, gives 0, which also skips the
        // second overlay in blendColor.
        if (density <= 0f || value <= 0f) return 0f;
        float dp = value / density;
        float logValue = (float) Math.log1p(dp); // ln(1 + dp) — logarithmic curve
        // Any positive input gives at least 0.02. With density 2 and input 2, dp = 1, ln 2 ≈
        // 0.693, giving (2 + 3.12) / 100 ≈ 0.051. The cap of 1 is reached only once ln(1 + dp) ≥
        // 98 / 4.5 ≈ 21.8.
        return Math.min((2f + logValue * 4.5f) / 100f, 1f);
    }

    /**
     * Blend a color according to the input value.
     *
     * @param color Base color to tint
     * @param value Input value
     * @return Tinted color
     */
    public int blendColor(int color, float value) {
        float scaleFactor = computeScaleFactor(value);

        // Apply tint overlay
        final int alpha = Color.alpha(color);
        final int colorNoAlpha = ColorUtils.setAlphaComponent(color, 255);
        int tintedColor = MaterialColors.layer(colorNoAlpha, tintColor, scaleFactor);

        // Apply second overlay color
        if (scaleFactor > 0f && overlayColor != 0) {
            final int toColor = ColorUtils.setAlphaComponent(overlayColor, OVERLAY_ALPHA);
            tintedColor = MaterialColors.layer(tintedColor, toColor);
        }
        // Restore alpha
        return ColorUtils.setAlphaComponent(tintedColor, alpha);
    }

    /**
     * Apply tint to a color.
     *
     * @param color Color to tint
     * @param value Input value
     * @return Tinted color (or original if tinting disabled or alpha mismatch)
     */
    public int applyTint(int color, float value) {
        // Colors for which isSurfaceColor is false come back untouched, and so does every color when
        // tinting is off.
        if (!enabled || !isSurfaceColor(color)) return color;
        return blendColor(color, value);
    }

    /**
     * Check if tinting is enabled.
     */
    public boolean isEnabled() {
        return enabled;
    }
}
