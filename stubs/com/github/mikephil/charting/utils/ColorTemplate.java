/* Stand-in for MPAndroidChart (not rebuilt here): a few fixed colours for chart slices. */
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public final class ColorTemplate {

    /** Material-palette colours (green, red, blue, amber) used for pie slices. */
    public static final int[] MATERIAL_COLORS = {
            Color.rgb(76, 175, 80),
            Color.rgb(244, 67, 54),
            Color.rgb(33, 150, 243),
            Color.rgb(255, 193, 7)
    };

    private ColorTemplate() {
    }

    /** Android's holo light blue. */
    public static int getHoloBlue() {
        return Color.rgb(51, 181, 229);
    }
}
