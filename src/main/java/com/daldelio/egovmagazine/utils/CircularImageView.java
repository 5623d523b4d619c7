package com.daldelio.egovmagazine.utils;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Round image of a person, from the circularimageview library.
 */
public class CircularImageView extends com.pkmmte.view.CircularImageView {

    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
