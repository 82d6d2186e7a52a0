/*
 * Pairs an immutable text label with an int icon, and printing an item shows its label.
 */
package com.tordaro.SmartQuickSettings.classes;

import androidx.annotation.NonNull;

public class Item {
    public final String text;
    public final int icon;

    /**
     * A null icon throws NullPointerException when it is unboxed.
     */
    public Item(String text, Integer icon) {
        this.text = text;
        this.icon = icon;
    }

    @Override
    @NonNull
    public String toString() {
        return text;
    }
}
