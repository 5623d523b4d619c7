package com.daldelio.egovmagazine.utils;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Sliding panel of the birthday screen, from the slidinguppanel library: its PanelSlideListener and
 * PanelState are used through this class.
 */
public class SlidingUpPanelLayout extends com.sothree.slidinguppanel.SlidingUpPanelLayout {

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
