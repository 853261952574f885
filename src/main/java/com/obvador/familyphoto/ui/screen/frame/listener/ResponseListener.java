/*
 * Callbacks that deliver a MoreSticker response, plus refresh and dismiss requests to the host.
 */
package com.obvador.familyphoto.ui.screen.frame.listener;

import com.obvador.familyphoto.data.remote.response.MoreSticker;

public interface ResponseListener {
    void onDismiss();

    void onResponse(MoreSticker moreSticker);

    void onRefresh();
}
