/* Stand-in for MPAndroidChart (not rebuilt here): plain holder of the chart description's on/off flag. */
package com.github.mikephil.charting.components;

public class Description {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
