/* Stand-in for MPAndroidChart (not rebuilt here): plain holder of legend settings. */
package com.github.mikephil.charting.components;

public class Legend {

    public enum LegendForm {
        DEFAULT,
        SQUARE,
        CIRCLE
    }

    public enum LegendHorizontalAlignment {
        LEFT,
        CENTER,
        RIGHT
    }

    /**
     * Defaults to DEFAULT here. MPAndroidChart's legend starts with SQUARE.
     */
    private LegendForm form = LegendForm.DEFAULT;
    private LegendHorizontalAlignment horizontalAlignment = LegendHorizontalAlignment.LEFT;
    private float textSize;
    private int textColor;
    private float formSize;
    private float formToTextSpace;

    public void setForm(LegendForm form) {
        this.form = form;
    }

    public LegendForm getForm() {
        return form;
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment horizontalAlignment) {
        this.horizontalAlignment = horizontalAlignment;
    }

    public LegendHorizontalAlignment getHorizontalAlignment() {
        return horizontalAlignment;
    }

    /**
     * Stored as given. MPAndroidChart clamps the size to 6–24 and converts it from dp to pixels.
     */
    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setFormSize(float formSize) {
        this.formSize = formSize;
    }

    public float getFormSize() {
        return formSize;
    }

    public void setFormToTextSpace(float formToTextSpace) {
        this.formToTextSpace = formToTextSpace;
    }

    public float getFormToTextSpace() {
        return formToTextSpace;
    }
}
