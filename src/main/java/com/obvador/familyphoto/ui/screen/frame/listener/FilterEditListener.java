/*
 * Callbacks for a filter editing flow, covering picking, applying, the filtered bitmap result,
 * index changes and cancel.
 */
package com.obvador.familyphoto.ui.screen.frame.listener;

import android.graphics.Bitmap;

import com.library.photo.frame.filter.FilterItem;

public interface FilterEditListener {
    void onFilterPicked(FilterItem item);

    void onApply();

    void onFilterApplied(FilterItem item, Bitmap bitmap);

    void onIndexChanged(int index);

    void onCancel();
}
