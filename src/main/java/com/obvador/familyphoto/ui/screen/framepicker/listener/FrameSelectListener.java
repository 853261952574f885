package com.obvador.familyphoto.ui.screen.framepicker.listener;

import com.obvador.familyphoto.data.remote.response.MoreFrame;

/**
 * Passes the chosen frame together with how it was chosen: Unselected from the favorites tab,
 * Selected with its category from the online tab.
 */
public interface FrameSelectListener {

    void onFrameSelected(MoreFrame moreFrame, FrameSelection frameType);
}
