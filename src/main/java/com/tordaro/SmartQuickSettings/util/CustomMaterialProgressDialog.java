/*
 * Untitled dialog whose spinnerContainer view is spun endlessly by an ObjectAnimator. onCreate
 * builds and starts the animator, and dismiss cancels it before closing. The animator is null
 * until the dialog is first shown, which is why dismiss checks it.
 */
package com.tordaro.SmartQuickSettings.util;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;

import com.tordaro.SmartQuickSettings.R;

/**
 * Loading spinner dialog; the rotation is stopped when the dialog is dismissed.
 */
public class CustomMaterialProgressDialog extends Dialog {

    private ObjectAnimator animator;
    private View spinnerContainer;

    public CustomMaterialProgressDialog(@NonNull Context mContext) {
        super(mContext);
        // A window feature has to be requested before content is set, so it is done here, ahead of
        // onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void dismiss() {
        if (animator != null) {
            animator.cancel();
        }
        super.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_material_progress_dialog);

        // Set transparent background for the dialog window
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // Rotation animation for the spinner
        spinnerContainer = findViewById(R.id.spinnerContainer);

        // One full turn every 400 ms, restarting from 0 after each turn, with no end until dismiss
        // cancels it.
        animator = ObjectAnimator.ofFloat(spinnerContainer, "rotation", 0f, 360f);

        animator.setDuration(400);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setRepeatMode(ObjectAnimator.RESTART);
        animator.start();
    }
}
