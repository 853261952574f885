/*
 * Callback contract for a blend picker: it reports a chosen blend, changes to its strength, and
 * dismissal.
 */
package com.obvador.familyphoto.ui.screen.frame.listener;

import com.library.photo.frame.filter.BlendItem;

public interface BlendListener{
    void onBlendSelected(BlendItem type);

    void onBlendChanged(int progress, BlendItem type);
    void onDismiss();
}
