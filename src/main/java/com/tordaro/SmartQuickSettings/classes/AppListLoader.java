/*
 * Runs on its own thread and walks a shared list of app entries in order. For each entry it looks
 * up the package's icon through PackageManager, falling back to a loading drawable when the lookup
 * throws. After each icon is set, the entry is sent to the handler as message 502, so the
 * handler's thread can refresh that row. Setting cancel stops the walk before the next entry, and
 * either way the loader drops its list reference when it finishes.
 */
package com.tordaro.SmartQuickSettings.classes;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import androidx.core.content.ContextCompat;

import com.tordaro.SmartQuickSettings.R;
import com.tordaro.SmartQuickSettings.util.Logger;

import java.util.ArrayList;

//Loads application icons in background and posts each updated item to the handler
public class AppListLoader extends Thread {

    /**
     * Checked once per entry, so a cancel takes effect between icons, not during a lookup.
     * volatile makes a write from another thread visible to this loop.
     */
    public volatile boolean cancel;
	private static final String LOG_TAG1 = "AppListLoader";
	private static final String LOG_TAG2 = "QuickSettings";

	ArrayList<AppListCustomObject> listObject;
	PackageInfo packageInfo;
	final PackageManager packageManager;
	final Context mContext;
	final Handler handler;

	public AppListLoader(ArrayList<AppListCustomObject> listObject, Handler handler, Context aContext) {
        super(LOG_TAG1);
        this.listObject = listObject;
		this.handler = handler;
		mContext = aContext;
		packageManager = aContext.getPackageManager();
    }

    @Override
    public void run() {
		Logger.d(LOG_TAG1, LOG_TAG2, "run()");
		Logger.d(LOG_TAG1, LOG_TAG2, "run() Scanning for thumbnails (files=" + listObject.size() + ")");

		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 13;

		// n is read once, so entries appended after the walk starts are not visited.
		for (int i = 0, n = listObject.size(); i < n; i++) {
			if (cancel) {
				Logger.d(LOG_TAG1, LOG_TAG2, "run() AppListLoader canceled");
				listObject = null;
				return;
			}

			AppListCustomObject item = listObject.get(i);

			String pkg = item.getPkg();
			Drawable icon;
			try {
				// A package that cannot be resolved, for example one uninstalled since the list
				// was built, falls through to the loading drawable.
				packageInfo = packageManager.getPackageInfo(pkg, 0);
				icon = packageInfo.applicationInfo.loadIcon(packageManager);
			} catch (Exception e) {
				icon = ContextCompat.getDrawable(mContext, R.drawable.ic_app_loading);
			}
			item.setIcon(icon);

			// The icon is set before sending, so the handler receives the item already updated.
			Message message = handler.obtainMessage(502);
            message.obj = item;
			message.sendToTarget();
		}

		Logger.d(LOG_TAG1, LOG_TAG2, "Done scanning for thumbnails");
        listObject = null;
	}

}
