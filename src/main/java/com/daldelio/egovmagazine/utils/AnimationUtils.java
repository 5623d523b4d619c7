/*
 * Maps the app's Techniques value to the library technique it wraps and returns the library's
 * composer to be chained.
 */
package com.daldelio.egovmagazine.utils;

import com.daimajia.androidanimations.library.YoYo;

/**
 * Starts a view animation: with(technique).duration(..).interpolate(..).withListener(..).playOn(view).
 */
public class AnimationUtils {

    public static YoYo.AnimationComposer with(Techniques techniques) {
        return YoYo.with(techniques.technique);
    }
}
