/*
 * Shows a dialog listing every activity that answers a main intent in the preference category,
 * with a general settings row placed at the top. The tapped row's Intent is passed to the parent
 * fragment when that fragment implements PickCallback. onAttach resolves the callback first, and
 * onCreateDialog then rebuilds the rows. The dialog's label array is built in the same order as
 * items, so the tapped index reads straight back into that list.
 */
package com.tordaro.SmartQuickSettings.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 시스템 설정 항목 선택 다이얼로그
 * PackageManager를 통해 설치된 System Settings 액티비티를 동적으로 감지하여 보여줍니다.
 */
public class SettingsPickerDialogFragment extends DialogFragment {

    /**
     * Implemented by the parent fragment; onAttach only checks the parent fragment, never the host
     * activity.
     */
    public interface PickCallback {
        void onPicked(Intent intent);
    }

    public static class SettingItem {
        final String name;
        final Intent intent;
        public SettingItem(String name, Intent intent) {
            this.name = name;
            this.intent = intent;
        }
    }

    private PickCallback callback;
    /**
     * Holds the rows in display order, and the dialog's position numbers index directly into this
     * list.
     */
    private List<SettingItem> items = new ArrayList<>();

    /**
     * Builds the list from every activity that answers ACTION_MAIN with CATEGORY_PREFERENCE. The
     * list is cleared first, then rows are appended. The general settings entry goes in at index
     * 0 after sorting, so it always stays on top.
     */
    private void loadSystemSettings() {
        items.clear();
        PackageManager pm = requireContext().getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_PREFERENCE);

        List<ResolveInfo> activities = pm.queryIntentActivities(mainIntent, 0);
        // Compares labels ignoring case and loads both labels again on each comparison.
        activities.sort((a, b) -> a.loadLabel(pm).toString().compareToIgnoreCase(b.loadLabel(pm).toString()));

        for (ResolveInfo info : activities) {
            String label = info.loadLabel(pm).toString();
            ComponentName cn = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            // Names the resolved package and class explicitly, so the launch opens exactly that
            // activity.
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_PREFERENCE).setComponent(cn);
            items.add(new SettingItem(label, intent));
        }

        // 항상 화면 최상단에 '전체 설정' 추가
        items.add(0, new SettingItem("전체 설정", new Intent(Settings.ACTION_SETTINGS)));
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // With no parent fragment, or one that does not implement PickCallback, callback stays
        // null and a tap only closes the dialog.
        if (getParentFragment() instanceof PickCallback) {
            callback = (PickCallback) getParentFragment();
        } else {
            callback = null;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Rebuilds items on every dialog creation, so names and items always have the same length
        // and order.
        loadSystemSettings();
        String[] names = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            names[i] = items.get(i).name;
        }

        return new AlertDialog.Builder(requireContext())
                .setTitle("추가할 설정 선택")
                .setItems(names, (d, which) -> {
                    if (callback != null) {
                        callback.onPicked(items.get(which).intent);
                    }
                })
                .create();
    }
}
