/*
 * Immutable description of a home menu tile: a position, string and drawable resource ids, and two
 * flags.
 */
package com.belmevel.android.child.model;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

/**
 * One tile of the home menu. The position is the tile's id and its sort key.
 */
public class ActionItem {

    private final int position;
    /**
     * label and icon are resource ids, not text or images, so they must be resolved through a
     * Context.
     */
    private final int label;
    private final int icon;
    // Only for premium users (filtering, location, remote)
    private final boolean premium;
    // Shown as a warning (uninstall)
    private final boolean warning;

    public ActionItem(int position, @StringRes int label, @DrawableRes int icon) {
        // Each shorter constructor chains down to the full one, so premium and warning are false
        // unless they are passed in.
        this(position, label, icon, false);
    }

    public ActionItem(int position, @StringRes int label, @DrawableRes int icon, boolean premium) {
        this(position, label, icon, premium, false);
    }

    public ActionItem(int position, @StringRes int label, @DrawableRes int icon, boolean premium, boolean warning) {
        this.position = position;
        this.label = label;
        this.icon = icon;
        this.premium = premium;
        this.warning = warning;
    }

    /**
     * The class has no equals or hashCode, so collections compare items by reference, not by
     * position.
     */
    public int getPosition() {
        return position;
    }

    public int getLabel() {
        return label;
    }

    public int getIcon() {
        return icon;
    }

    public boolean isPremium() {
        return premium;
    }

    public boolean isWarning() {
        return warning;
    }
}
