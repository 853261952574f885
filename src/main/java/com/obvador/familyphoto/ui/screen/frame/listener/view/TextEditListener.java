/*
 * Callbacks for starting a new text, adding a TextItem, and editing an existing one.
 */
package com.obvador.familyphoto.ui.screen.frame.listener.view;

import com.obvador.familyphoto.data.model.TextItem;

public interface TextEditListener {
    void onNewText();

    void onTextAdded(TextItem textItem);

    void onEditText(TextItem textItem);
}
