/*
 * Reads once, from the context's theme, whether elevation overlays are on, the overlay and surface
 * colors, and the screen density, and keeps them in final fields. Unset attributes fall back to
 * false and to color 0, which is fully transparent.
 */
package b.c.b.b.y;

import android.content.Context;

import com.google.android.material.R.attr;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.resources.MaterialAttributes;

public class ElevationOverlayProvider {
    public final boolean elevationOverlayEnabled;
    public final int elevationOverlayColor;
    public final int colorSurface;
    public final float displayDensity;

    public ElevationOverlayProvider(Context context) {
        this.elevationOverlayEnabled = MaterialAttributes.resolveBoolean(context, attr.elevationOverlayEnabled, false);
        this.elevationOverlayColor = MaterialColors.getColor(context, attr.elevationOverlayColor, 0);
        this.colorSurface = MaterialColors.getColor(context, attr.colorSurface, 0);
        this.displayDensity = context.getResources().getDisplayMetrics().density;
    }
}
