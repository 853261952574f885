/*
 * Callbacks for remote frame items, reporting a finished download, a finished load, and a retry
 * request.
 */
package com.obvador.familyphoto.ui.screen.frame.listener;

import com.obvador.familyphoto.data.remote.response.MoreFrame;

public interface MoreFrameListener {
    void onFrameDownloaded(MoreFrame moreFrame);
    void onFrameLoaded(MoreFrame moreFrame);
    void onRetry();
}
