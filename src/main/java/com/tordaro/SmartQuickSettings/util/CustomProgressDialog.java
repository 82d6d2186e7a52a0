/*
 * Untitled dialog that spins its loadingSpinner ProgressBar with an ObjectAnimator started in
 * onCreate. Unlike CustomMaterialProgressDialog, it does not override dismiss, so the rotation
 * stops only when a caller invokes stopAnimation.
 */
package com.tordaro.SmartQuickSettings.util;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.tordaro.SmartQuickSettings.R;

public class CustomProgressDialog extends Dialog {

    private ProgressBar progressBar;
    private ObjectAnimator animator;

    public CustomProgressDialog(@NonNull Context mContext) {
        super(mContext);
        // The window feature is requested here because it must come before setContentView in
        // onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_progress_dialog);

        // Set transparent background for the dialog window
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // Rotation animation for the spinner
        progressBar = findViewById(R.id.loadingSpinner);

        // Each turn from 0 to 360 degrees takes 500 ms and repeats without end.
        animator = ObjectAnimator.ofFloat(progressBar, "rotation", 0f, 360f);

        animator.setDuration(500); // Speed of the rotation
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setRepeatMode(ObjectAnimator.RESTART);
        animator.start();
    }

    /**
     * Does nothing when called before onCreate, since the animator is still null then.
     */
    public void stopAnimation() {
        if (animator != null) {
            animator.cancel(); // Stops the animation
        }
    }
}
