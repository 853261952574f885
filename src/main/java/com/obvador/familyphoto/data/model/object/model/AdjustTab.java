/*
 * Pairs each adjustment tab with a title string resource and the Fragment class that shows its
 * content. Both entries map to AdjustTintFragment, so the fragment class alone cannot tell
 * HIGHLIGHT from SHADOW; the constant itself or its title must.
 */
package com.obvador.familyphoto.data.model.object.model;

import androidx.fragment.app.Fragment;

import com.obvador.familyphoto.R;
import com.obvador.familyphoto.ui.customview.newcustom.fragment.adjust.AdjustTintFragment;

public enum AdjustTab {
    HIGHLIGHT(R.string.title_adjust_highlight, AdjustTintFragment.class),
    SHADOW(R.string.title_adjust_shadow, AdjustTintFragment.class);

    private final Class<? extends Fragment> fragmentClass;
    private final int titleResId;

    AdjustTab(int titleResId, Class<? extends Fragment> fragmentClass) {
        this.titleResId = titleResId;
        this.fragmentClass = fragmentClass;
    }


    public final Class<? extends Fragment> getFragmentClass() {
        return this.fragmentClass;
    }
}
