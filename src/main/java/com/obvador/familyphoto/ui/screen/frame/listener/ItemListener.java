/*
 * Callbacks for adding, removing and changing a MirrorOption, each passing the option it affects.
 */
package com.obvador.familyphoto.ui.screen.frame.listener;

import com.obvador.familyphoto.data.model.object.model.MirrorOption;

public interface ItemListener {
    void onItemAdded(MirrorOption mirrorOption);
    void onItemRemoved(MirrorOption mirrorOption);
    void onItemChanged(MirrorOption mirrorOption);
}
