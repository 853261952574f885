package com.obvador.familyphoto.ui.screen.framepicker.listener;

import com.obvador.familyphoto.data.remote.response.MoreFrame;

/**
 * Passes the chosen frame together with the adapter that showed it.
 */
public interface FrameSelectListener {

    void onFrameSelected(MoreFrame moreFrame, MoreFrameAdapter moreFrameAdapter);
}
