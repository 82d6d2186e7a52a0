/*
 * Shows an AlertDialog for picking a color in HSV form, with a vertical hue strip and a
 * saturation/value square. Each control's touches write into the shared currentColorHsv array.
 * That array feeds the preview swatch, the "r | g | b" text and the color handed to the listener.
 * The constructor converts the starting color to HSV, binds the views from the inflated layout and
 * installs touch listeners that update the array, then move the cursor or target marker. Placing a
 * marker needs measured view sizes, so the first placement waits for a layout pass, and the dialog
 * appears only once show() is called.
 */
package com.tordaro.SmartQuickSettings.classes;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordaro.SmartQuickSettings.R;
import com.tordaro.SmartQuickSettings.util.Logger;

import lombok.Getter;

public class ColorPickerDialog {

    private static final String LOG_TAG2 = "QuickSettings";
    private static final String LOG_TAG1 = "ColorPickerDialog";
    @Getter
    final AlertDialog dialog;
    final OnColorPickerListener listener;

    final View viewHue;
    final ImageView viewCursor;
    final ColorPickerView viewSatVal;
    final ImageView viewTarget;
    final ViewGroup viewContainer;
    final TextView pickerCodeBefore;
    final TextView pickerCodeAfter;
    final View viewOldColor;
    final View viewNewColor;
    /**
     * Holds hue in [0,360) and saturation and value in [0,1], as Color.colorToHSV fills them;
     * every getter, setter and touch handler reads or writes this one array.
     */
    final float[] currentColorHsv = new float[3];

    /**
     * Converts the HSV triple back to a fully opaque ARGB int; the OK button passes this value to
     * the listener.
     */
    private int getColor() {
        Logger.d(LOG_TAG1, LOG_TAG2, "getColor() Color.HSVToColor(currentColorHsv) : " + Color.HSVToColor(currentColorHsv));
        return Color.HSVToColor(currentColorHsv);
    }

    private float getHue() {
        Logger.d(LOG_TAG1, LOG_TAG2, "getHue() currentColorHsv[0] : " + currentColorHsv[0]);
        return currentColorHsv[0];
    }

    private float getSat() {
        Logger.d(LOG_TAG1, LOG_TAG2, "getSat() currentColorHsv[1] : " + currentColorHsv[1]);
        return currentColorHsv[1];
    }

    private float getVal() {
        Logger.d(LOG_TAG1, LOG_TAG2, "getVal() currentColorHsv[2] : " + currentColorHsv[2]);
        return currentColorHsv[2];
    }

    private void setHue(float hue) {
        currentColorHsv[0] = hue;
    }

    private void setSat(float sat) {
        currentColorHsv[1] = sat;
    }

    private void setVal(float val) {
        currentColorHsv[2] = val;
    }

    @SuppressLint("ClickableViewAccessibility")
    public ColorPickerDialog(Context context, int defaultColor, OnColorPickerListener listener) {
        this.listener = listener;
        // The alpha of defaultColor is not carried into the HSV array, so every color built later
        // is opaque.
        Color.colorToHSV(defaultColor, currentColorHsv);

        Logger.d(LOG_TAG1, LOG_TAG2, "ColorPickerDialog() currentColorHsv[0] : " + currentColorHsv[0]);
        Logger.d(LOG_TAG1, LOG_TAG2, "ColorPickerDialog() currentColorHsv[1] : " + currentColorHsv[1]);
        Logger.d(LOG_TAG1, LOG_TAG2, "ColorPickerDialog() currentColorHsv[2] : " + currentColorHsv[2]);

        @SuppressLint("InflateParams") final View view = LayoutInflater.from(context).inflate(R.layout.color_picker_dialog, null);
        viewHue = view.findViewById(R.id.picker_viewHue);
        viewSatVal = view.findViewById(R.id.picker_viewSatBri);
        viewCursor = view.findViewById(R.id.picker_cursor);
        viewOldColor = view.findViewById(R.id.picker_warnaLama);
        viewNewColor = view.findViewById(R.id.picker_warnaBaru);
        viewTarget = view.findViewById(R.id.picker_target);
        viewContainer = view.findViewById(R.id.picker_viewContainer);
        pickerCodeBefore = view.findViewById(R.id.pickerCodeBefore);
        pickerCodeAfter = view.findViewById(R.id.pickerCodeAfter);

        // The square's gradient depends on the hue, so it gets the starting hue before any touch.
        viewSatVal.setHue(getHue());
        // Both swatches and both codes start as the default; only the "after" ones follow touches,
        // so the "before" ones stay for comparison.
        viewOldColor.setBackgroundColor(defaultColor);
        viewNewColor.setBackgroundColor(defaultColor);

        String defaultColorString = toRGB(defaultColor);
        pickerCodeBefore.setText(defaultColorString);
        pickerCodeAfter.setText(defaultColorString);


        viewHue.setOnTouchListener((v, event) -> {
            // DOWN and MOVE both update the hue, so a tap and a drag behave alike; UP is consumed
            // and reported as a click, and any other action is left unhandled.
            if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN) {
                float y = event.getY();
                // A touch outside the strip is held inside it, and a touch below the bottom keeps
                // the hue just above 0.
                if (y < 0.f) y = 0.f;
                if (y > viewHue.getMeasuredHeight())
                    y = viewHue.getMeasuredHeight() - 0.001f;
                // The top maps to 360 and the bottom to 0; on a 360 px strip, y = 90 gives 360 - 1
                // * 90 = 270.
                float hue = 360.f - 360.f / viewHue.getMeasuredHeight() * y;
                // 360 and 0 are the same hue, so the top edge is stored as 0 to keep the value in
                // [0,360).
                if (hue == 360.f) hue = 0.f;
                setHue(hue);

                viewSatVal.setHue(getHue());
                moveCursor();
                viewNewColor.setBackgroundColor(getColor());

                int color = Color.HSVToColor(currentColorHsv);
                String colorString = toRGB(color);
                pickerCodeAfter.setText(colorString);

                return true;
            } else if (event.getAction() != MotionEvent.ACTION_UP) {
                return false;
            }

            v.performClick();
            return true;
        });

        viewSatVal.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN) {
                float x = event.getX();
                float y = event.getY();

                // Clamping to the square keeps saturation and value within [0,1].
                if (x < 0.f) x = 0.f;
                if (x > viewSatVal.getMeasuredWidth()) x = viewSatVal.getMeasuredWidth();
                if (y < 0.f) y = 0.f;
                if (y > viewSatVal.getMeasuredHeight()) y = viewSatVal.getMeasuredHeight();

                // Saturation grows left to right and value falls top to bottom; on a 200x200
                // square, x = 50 and y = 150 give sat 0.25 and val 1 - 0.75 = 0.25, and the hue is
                // untouched.
                setSat(1.f / viewSatVal.getMeasuredWidth() * x);
                setVal(1.f - (1.f / viewSatVal.getMeasuredHeight() * y));

                moveTarget();
                viewNewColor.setBackgroundColor(getColor());

                int color = Color.HSVToColor(currentColorHsv);
                String colorString = toRGB(color);
                pickerCodeAfter.setText(colorString);
                return true;
            } else if (event.getAction() != MotionEvent.ACTION_UP) {
                return false;
            }

            v.performClick();
            return true;
        });


        // OK reports the current color, while Cancel and a cancelled dialog both call onCancel;
        // the listener may be null.
        dialog = new AlertDialog.Builder(context)
                .setPositiveButton(android.R.string.ok,
                        (dialog, which) -> {
                            if (this.listener != null) this.listener.onOk(ColorPickerDialog.this, getColor());
                        })
                .setNegativeButton(android.R.string.cancel,
                        (dialog, which) -> {
                            if (this.listener != null) this.listener.onCancel(ColorPickerDialog.this);
                        })
                .setOnCancelListener(dialog -> {
                    if (this.listener != null) this.listener.onCancel(ColorPickerDialog.this);
                })
                .create();

        dialog.setView(view, 0, 0, 0, 0);

        // Measured sizes are zero before layout, so the markers are first placed on the first
        // global layout. The listener removes itself after it succeeds; if placement throws, it
        // stays registered and tries again on the next layout.
        view.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        try {
                            moveCursor();
                            moveTarget();

                            view.getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(this);
                        } catch (Exception ignored) {
                        }
                    }
                });
    }

    public void moveCursor() {
        // This inverts the touch mapping: hue 270 on a 360 px strip gives y = 360 - 270 = 90.
        float y = viewHue.getMeasuredHeight() - getHue() * viewHue.getMeasuredHeight() / 360.f;
        // Hue 0 would fall on the bottom edge, so it is drawn at the top instead, matching how the
        // touch handler stores the top as 0.
        if (y == viewHue.getMeasuredHeight()) y = 0.f;

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewCursor.getLayoutParams();
        // Half the cursor's size is subtracted so it centres on the point, and the container
        // padding is subtracted because the strip's left and top include it.
        layoutParams.leftMargin = (int) (viewHue.getLeft() - Math.floor(viewCursor.getMeasuredWidth() / 2d) - viewContainer.getPaddingLeft());
        layoutParams.topMargin = (int) (viewHue.getTop() + y - Math.floor(viewCursor.getMeasuredHeight() / 2d) - viewContainer.getPaddingTop());
        viewCursor.setLayoutParams(layoutParams);
    }

    public void moveTarget() {
        // This inverts the square's touch mapping: sat 0.25 and val 0.25 on a 200x200 square put
        // the target at (50, 150).
        float x = getSat() * viewSatVal.getMeasuredWidth();
        float y = (1.f - getVal()) * viewSatVal.getMeasuredHeight();

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewTarget.getLayoutParams();
        layoutParams.leftMargin = (int) (viewSatVal.getLeft() + x - Math.floor(viewTarget.getMeasuredWidth() / 2d) - viewContainer.getPaddingLeft());
        layoutParams.topMargin = (int) (viewSatVal.getTop() + y - Math.floor(viewTarget.getMeasuredHeight() / 2d) - viewContainer.getPaddingTop());
        viewTarget.setLayoutParams(layoutParams);
    }

    public void show() {
        dialog.show();
    }

    public interface OnColorPickerListener {
        void onOk(ColorPickerDialog dialog, int color);

        void onCancel(ColorPickerDialog dialog);
    }

    /**
     * Formats the red, green and blue bytes as "r | g | b" and ignores alpha; 0xFF3366CC gives "51
     * | 102 | 204".
     */
    public String toRGB(int color) {
        // Shift binds tighter than &, so this is (color >> 16) & 0xFF like the other two channels.
        int red = (color) >> 16 & 0xFF;
        int green = (color >> 8) & 0xFF;
        int blue = (color) & 0xFF;

        try {
            return red + " | " + green + " | " + blue;
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
            return "";
        }
    }
}
