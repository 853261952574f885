/*
 * Immutable pair of two int resource ids, a title string and an icon, read through getTitleRes and
 * getIconRes.
 */
package com.obvador.familyphoto.data.model.object.model;

public class TitledIcon {
    private final int titleResId;

    private final int iconPResId;

    public TitledIcon(int titleResId, int iconPResId) {
        this.titleResId = titleResId;
        this.iconPResId = iconPResId;
    }

    public final int getIconRes() {
        return this.iconPResId;
    }


    public final int getTitleRes() {
        return this.titleResId;
    }
}
