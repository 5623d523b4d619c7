package com.daldelio.egovmagazine.adapters;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Pages the images of a pushed post, given as image URLs.
 */
public class ViewPagerPushAdapter extends ViewPagerAdapter {

    public ViewPagerPushAdapter(Context context, String[] images) {
        super(context, new ArrayList<Object>());
        imageUrls.addAll(Arrays.asList(images));
    }
}
