/*
 * Static helpers: decoding Base64 API fields to UTF-8 text, configuring the shared Universal Image
 * Loader and showing images with either the post options or the ad options, testing a list for
 * content, testing the active network, and showing toasts. The display calls expect
 * initializeImageLoaders to have run first, as MainActivity does on creation.
 */
package com.daldelio.egovmagazine.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.Toast;

import com.daldelio.egovmagazine.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Helpers shared by the screens: connectivity, Base64 fields of the API, image loading, toasts.
 */
public class Utilities {

    /**
     * Another name for the Constants message, so callers can take it from either class.
     */
    public static final String NO_INTERNET_CONNECTION = Constants.MESSAGE_NO_INTERNET_CONNECTION;

    /**
     * Images show the placeholder while loading and when they can't be had.
     */
    private static final DisplayImageOptions IMAGE_OPTIONS = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.image_placeholder)
            .showImageForEmptyUri(R.drawable.image_placeholder)
            .showImageOnFail(R.drawable.image_placeholder)
            .cacheInMemory(true)
            .build();

    /**
     * Ads show nothing until loaded, and the placeholder when they fail.
     */
    private static final DisplayImageOptions AD_OPTIONS = new DisplayImageOptions.Builder()
            .showImageOnFail(R.drawable.image_placeholder)
            .cacheInMemory(true)
            .build();

    public static String decodeBase64(String encoded) {
        // Base64.DEFAULT tolerates line breaks in the input, and the decoded bytes are read as
        // UTF-8; malformed Base64 makes decode throw IllegalArgumentException.
        return new String(Base64.decode(encoded, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    /**
     * Configures the process-wide ImageLoader; later calls keep the first configuration.
     */
    public static void initializeImageLoaders(Context context) {
        // Must run before displayImage or displayAdImage, which use the same singleton.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
    }

    public static void displayImage(Context context, String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView, IMAGE_OPTIONS);
    }

    public static void displayAdImage(Context context, String url, ImageView imageView) {
        // Unlike displayImage, nothing is shown while loading, so the view keeps its current
        // content until the ad arrives.
        ImageLoader.getInstance().displayImage(url, imageView, AD_OPTIONS);
    }

    public static boolean hasData(List<?> list) {
        // False for both null and empty, so callers need no separate null check.
        return list != null && !list.isEmpty();
    }

    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service or no active network both give null, and the result is then
        // false.
        NetworkInfo info = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void toast(Context context, String message, int duration) {
        // Like any toast, this must be called on a thread with a Looper, which in practice means
        // the main thread.
        Toast.makeText(context, message, duration).show();
    }
}
