// Replacement for the maker's shape and size helper: screen width, dp to px, rounded rectangle shapes.
package app.base.util;

import android.content.Context;
import android.graphics.drawable.shapes.RoundRectShape;

import java.util.Arrays;

public final class ShapeFactory {

    private ShapeFactory() {
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** A rectangle with all four corners rounded by radiusPx. */
    public static RoundRectShape createRoundedRect(Context context, float radiusPx) {
        float[] radii = new float[8];
        Arrays.fill(radii, radiusPx);
        return new RoundRectShape(radii, null, null);
    }
}
