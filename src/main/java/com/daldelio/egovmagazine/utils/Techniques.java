package com.daldelio.egovmagazine.utils;

/**
 * The view animations the app plays, each one of the androidanimations library's techniques.
 */
public enum Techniques {
    BounceIn(com.daimajia.androidanimations.library.Techniques.BounceIn);

    final com.daimajia.androidanimations.library.Techniques technique;

    Techniques(com.daimajia.androidanimations.library.Techniques technique) {
        this.technique = technique;
    }
}
