/*
 * A plain dialog with no title bar whose content comes from the progress_dialog layout. The title
 * feature is requested in the constructor because window features must be set before content is
 * attached, which happens later in onCreate.
 */
package com.tordaro.SmartQuickSettings.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import androidx.annotation.NonNull;

import com.tordaro.SmartQuickSettings.R;

public class ProgressDialog extends Dialog {

    private static final String LOG_TAG1 = "ProgressDialog";
    private static final String LOG_TAG2 = "QuickSettings";

    public ProgressDialog(@NonNull Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Logger.d(LOG_TAG1, LOG_TAG2, "ProgressDialog()");
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.progress_dialog);
    }
}
