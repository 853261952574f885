/*
 * Callbacks that report a chosen filter, its adjustment by a progress value, and cancellation to
 * the host.
 */
package com.obvador.familyphoto.ui.screen.frame.listener;

import com.library.photo.frame.filter.FilterItem;

public interface FilterListener {
    void onFilterSelected(FilterItem filterItem);
    void onFilterChanged(int progress ,FilterItem filterItem);

    void onCancel();
}
