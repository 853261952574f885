/*
 * Single callback that passes a NavigateModel each time text changes.
 */
package com.obvador.familyphoto.ui.screen.frame.listener;

import com.obvador.familyphoto.data.model.object.model.NavigateModel;

public interface TextListener {
    void onTextChanged(NavigateModel navigateModel);
}
