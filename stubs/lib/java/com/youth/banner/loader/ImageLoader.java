/*
 * Stand-in for the banner library's image loader base class, which no registry serves here:
 * only the member the app overrides. The app's subclass does the loading.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/**
 * Lacks the library's default createImageView method.
 */
public abstract class ImageLoader {

    /** Shows the image at path (a url, resource id or other source) in imageView. */
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
