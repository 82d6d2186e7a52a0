/*
 * Shows and dismisses a single app-wide progress dialog built in code: an indeterminate spinner
 * beside a text message in a wrap-content box. The dialog lives in one static field, so showDialog
 * does nothing while a dialog is stored. dismissDialog must run before a new message can appear.
 * isDialogVisible reports whether the stored dialog is on screen.
 */
package com.tordaro.SmartQuickSettings.util;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.tordaro.SmartQuickSettings.R;

public class ProgressHelper {

    /**
     * Shared by all callers. Null means no dialog has been created, the last one was dismissed, or
     * building it failed.
     */
    private static AlertDialog dialog;

    public static void dismissDialog() {
        if ( dialog != null ) {
            try {
                // dismiss can throw if the owning window is already gone. The error is swallowed
                // so the field is still cleared and a later showDialog can build a fresh dialog.
                dialog.dismiss();
            } catch (Exception ignored) {
            }
            dialog = null;
        }
    }

    public static boolean isDialogVisible() {
        return dialog != null && dialog.isShowing();
    }

    public static void showDialog(Context context, String text) {
        if ( context instanceof Activity ) {
            Activity a = (Activity) context;
            // A dialog shown on a finishing or destroyed activity cannot attach its window, so the
            // call returns without creating anything. Non-activity contexts skip this check.
            if ( a.isFinishing() || a.isDestroyed() ) return;
        }

        // While a dialog is stored the call does nothing, not even update its text. A second call
        // with a different message keeps showing the first message.
        if ( dialog == null ) {
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setPadding(30, 30, 30, 30);
            linearLayout.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            linearLayout.setLayoutParams(params);

            ProgressBar pbar = new ProgressBar(context);                // progress bar widget
            pbar.setIndeterminate(true);                                // circle spinner
            pbar.setPadding(0,0, 30, 0);    // space between bar & text msg
            pbar.setLayoutParams(params);                               // horizontal placement
            pbar.setPadding(20, 20, 20, 20);
            pbar.setScaleX(1.0f);
            pbar.setScaleY(1.0f);

            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params1.gravity = Gravity.CENTER;
            TextView textView = new TextView(context);         // text msg
            textView.setText(text);             // text
            textView.setTextColor(ContextCompat.getColor(context, R.color.progress_text));
            textView.setTextSize(18);

            textView.setLayoutParams(params1);                  // horizontal placement

            linearLayout.addView(pbar);                         // widget 1 - spinner
            linearLayout.addView(textView);                     // widget 2 - text msg

            AlertDialog.Builder dialogBuilder
                    = new AlertDialog.Builder(context, R.style.ProgressAlertDialogStyle);
            // The dialog is cancelable, so back or an outside tap can close it. The field still
            // holds the closed dialog, so isDialogVisible turns false and showDialog stays a no-op
            // until dismissDialog clears it.
            dialogBuilder.setCancelable(true);
            dialogBuilder.setView(linearLayout);                // show widget in dialog

            try {
                dialog = dialogBuilder.create();
                dialog.show();              // show dialog
                Window window = dialog.getWindow();
                if ( window != null ) {
                    // Copies the current window attributes and overrides only width and height.
                    // The dialog window then wraps the spinner and text instead of taking the
                    // default dialog width.
                    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                    layoutParams.copyFrom( window.getAttributes() );
                    layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    window.setAttributes(layoutParams);
                }
            }
            catch ( Exception e ) {
                // If create or show throws, the field is reset so the next showDialog tries again
                // instead of treating the failed dialog as present.
                dialog = null;
            }
        }
    }
}
