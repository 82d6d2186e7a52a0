/* Stand-in for MPAndroidChart (not rebuilt here): plain holder of slices, a label and slice colours. */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Unlike MPAndroidChart, copies the entry list and starts with no colours rather than one default
 * colour.
 */
public class PieDataSet {

    private final List<PieEntry> entries;
    private final String label;
    private final List<Integer> colors = new ArrayList<>();

    public PieDataSet(List<PieEntry> entries, String label) {
        this.entries = entries == null ? new ArrayList<>() : new ArrayList<>(entries);
        this.label = label;
    }

    public List<PieEntry> getEntries() {
        return Collections.unmodifiableList(entries);
    }

    public int getEntryCount() {
        return entries.size();
    }

    public String getLabel() {
        return label;
    }

    public void setColors(int... colors) {
        this.colors.clear();
        if (colors != null) {
            for (int c : colors) {
                this.colors.add(c);
            }
        }
    }

    public List<Integer> getColors() {
        return Collections.unmodifiableList(colors);
    }
}
