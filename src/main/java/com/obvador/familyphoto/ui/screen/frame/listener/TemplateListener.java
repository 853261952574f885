/*
 * Single callback that passes the chosen SubNavigateModel to the host.
 */
package com.obvador.familyphoto.ui.screen.frame.listener;

import com.obvador.familyphoto.data.model.object.model.SubNavigateModel;

public interface TemplateListener{
    void onTemplateSelected(SubNavigateModel subNavigateModel);
}
