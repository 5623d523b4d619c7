package com.daldelio.egovmagazine.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.daldelio.egovmagazine.models.PostImageModel;
import com.daldelio.egovmagazine.utils.Utilities;

import java.util.ArrayList;

/**
 * Pages the images of a post, one image a page.
 */
public class ViewPagerAdapter extends PagerAdapter {

    private Context mContext;
    protected ArrayList<String> imageUrls = new ArrayList<String>();

    /**
     * @param images the post's images as the detail screens receive them: whatever the extra's
     *               declared type, its elements are {@link PostImageModel}.
     */
    public ViewPagerAdapter(Context context, ArrayList<?> images) {
        mContext = context;
        for (Object image : images) {
            imageUrls.add(((PostImageModel) image).getImageUrl());
        }
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Utilities.displayImage(mContext, imageUrls.get(position), imageView);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
